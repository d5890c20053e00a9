/*
 * Compares a remote version string with the four-part version given at construction and downloads
 * content from URLs, reporting each outcome to one AppUpdaterListener as a status constant.
 * CheckUpdateClient runs WorkerGetHttpRequest alongside a watchdog thread that cancels it after
 * roughly ten seconds. GrabContent runs DownloadTask, which holds a partial wake lock, can show a
 * progress dialog and leaves the body in ContentResult. DownloadFile is a separate thread that
 * saves a file to app storage and opens the package installer. Set the listener before starting a
 * call, because results are dropped while none is set.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class clsURLContentGrabber {

	/**
	 * Status codes passed as iRetUpdate: non-negative values are outcomes, negative values are
	 * failures.
	 */
	public final static int NO_UPGRADE_AVAILABLE = 0;
	public final static int UPGRADE_AVAILABLE = 1;
	public final static int FINISH_DOWNLOAD = 2;
	public final static int REQUEST_TIME_OUT = -1;
	public final static int DOWNLOAD_FAILED = -2;

	// User Data
	int iMajorVersion = 0;
	int iMinorVersion = 0;
	int iBuildVersion = 0;
	int iRevisionVersion = 0;

	// Event Result
	String DownloadFileName = "";
	String ContentResult = "";
	boolean IsShowProgressDialog = true;

	// Event Listener
	public interface AppUpdaterListener {
		public void OnAppUpdate(int iRetUpdate, Object ObjParam);
	}

	AppUpdaterListener udl = null;

	// Others
	Context context;
	ProgressDialog mProgressDialog;
	DownloadTask downloadTask;

	public clsURLContentGrabber(Context context, int iMajor, int iMinor,
			int iBuild, int iRevision) {
		iMajorVersion = iMajor;
		iMinorVersion = iMinor;
		iBuildVersion = iBuild;
		iRevisionVersion = iRevision;
		this.context = context;

		// The dialog is attached to clsGlobal.actMain, not the passed context; cancelling it
		// cancels the current downloadTask, which only GrabContent sets.
		mProgressDialog = new ProgressDialog(clsGlobal.actMain);
		mProgressDialog.setMessage(clsGlobal.Kamus("Downloading"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});

		IsShowProgressDialog = true;
	}

	public clsURLContentGrabber(Context context, int iMajor, int iMinor,
			int iBuild, int iRevision, boolean isShowProgressDialog) {
		iMajorVersion = iMajor;
		iMinorVersion = iMinor;
		iBuildVersion = iBuild;
		iRevisionVersion = iRevision;
		this.context = context;
		IsShowProgressDialog = isShowProgressDialog;

		// Without a dialog mProgressDialog stays null, and DownloadTask checks
		// IsShowProgressDialog before each use of it.
		if (IsShowProgressDialog) {
			mProgressDialog = new ProgressDialog(clsGlobal.actMain);
			mProgressDialog.setMessage(clsGlobal.Kamus("Downloading"));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							downloadTask.cancel(true);
						}
					});
		}
	}

	public void CheckUpdateClient(String urlCheck) {
		final WorkerGetHttpRequest worker = new WorkerGetHttpRequest();
		// Uses the global progress dialog, not mProgressDialog; the worker's onPostExecute or the
		// watchdog hides it.
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Check Update"));
		worker.execute(urlCheck, "Check");

		// cancel the check and report a time-out after about 10 seconds
		new Thread() {
			@Override
			public void run() {
				int iSecond = 0;
				// Polls every 10 ms, so 1000 ticks is about 10 seconds. On timeout it cancels the
				// worker, reports REQUEST_TIME_OUT and resets the counter, then loops until
				// onCancelled clears bRunning.
				while (worker.bRunning) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					iSecond++;
					if (iSecond >= 1000) {
						iSecond = 0;
						worker.cancel(true);
						OnAppUpdateFired(REQUEST_TIME_OUT, null);
						clsGlobal.HideProgressDialog();
					}
				}
			}
		}.start();

	}

	public void GrabContent(String urlDownload) {
		// Cleared first so that a failed download leaves ContentResult empty rather than holding
		// the previous body.
		ContentResult = "";
		downloadTask = new DownloadTask(clsGlobal.actMain);
		downloadTask.execute(urlDownload);
	}

	/**
	 * Blocking GET, called from doInBackground. Any exception is logged and "" is returned, so a
	 * failure looks the same as an empty body.
	 */
	public String httpRequest(String szURL) {
		String szReturn = "";

		InputStream inputStream = null;
		try {
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null) {
				szReturn = convertInputStreamToString(inputStream);
			}

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return szReturn;
	}

	/**
	 * Appends "\n" after every line, so a non-empty result always ends with a newline and \r\n
	 * endings become \n.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String szReturn = "";
		while ((line = bufferedReader.readLine()) != null) {
			szReturn += line + "\n";
		}
		inputStream.close();
		return szReturn;
	}

	public class WorkerGetHttpRequest extends
			AsyncTask<String, String, String> {
		int iType = 0;
		boolean bEncrypt = false;
		int iSockId = 0;
		/**
		 * Volatile because the watchdog thread polls it while the UI thread clears it.
		 */
		public volatile boolean bRunning = true;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			clsGlobal.HideProgressDialog();
			bRunning = false;

			// "KeluarAh" is the sentinel passed by onCancelled; it skips parsing so a cancelled
			// check reports nothing from here.
			if (result.equals("KeluarAh") == false) {
				if (iType == 0) {
					// trim removes the trailing newline added by convertInputStreamToString.
					// Anything that is not four dot-separated parts, including "" from a failed
					// request, is reported as REQUEST_TIME_OUT.
					String[] szVersion = result.trim().split("\\.");
					if (szVersion.length != 4) {
						OnAppUpdateFired(REQUEST_TIME_OUT, null);
					} else {
						long lCurrentVersion = iMajorVersion * 100000000
								+ iMinorVersion * 1000000 + iBuildVersion
								* 1000 + iRevisionVersion;

						// The server string is packed the same way; a non-numeric part makes
						// Integer.valueOf throw.
						long lCheckVersion = Integer.valueOf(szVersion[0])
								.intValue()
								* 100000000
								+ Integer.valueOf(szVersion[1]).intValue()
								* 1000000
								+ Integer.valueOf(szVersion[2]).intValue()
								* 1000
								+ Integer.valueOf(szVersion[3]).intValue();

						// Strictly greater, so an equal server version reports no upgrade.
						if (lCheckVersion > lCurrentVersion) {
							OnAppUpdateFired(UPGRADE_AVAILABLE, "Upgrade Available");
						} else {
							OnAppUpdateFired(NO_UPGRADE_AVAILABLE, "No Upgrade Available");
						}
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL and params[1] the mode string.
			if (params[1].equals("Check")) {
				iType = 0;
			}
			return httpRequest(params[0]);
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			// Clearing bRunning lets the watchdog exit, and the sentinel call hides the global
			// dialog without reporting a result.
			onPostExecute("KeluarAh");
		}
	}

	public class DownloadFile extends Thread {
		public String _pathURL;
		public String _fileName;

		public DownloadFile(String szURL, String FileName) {
			super();
			_pathURL = szURL;
			_fileName = FileName;
		};

		@Override
		public void run() {
			super.run();

			try {
				URL url = new URL(_pathURL);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				String PATH = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).getPath()
						+ "/";
				File file = null;

				String FileName = _fileName;
				// Written to the app-private files directory; any existing file is deleted and
				// recreated so old bytes never mix with the new download.
				file = new File(context.getFilesDir(), FileName);

				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				File outputFile = new File(context.getFilesDir(), FileName);
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.flush();
				fos.close();
				is.close();
				// Made readable by all so the external installer activity can open it from private
				// storage.
				outputFile.setReadable(true, false);
				// FINISH_DOWNLOAD is reported before the installer starts; an IOException at any
				// earlier step reports DOWNLOAD_FAILED with the exception message.
				OnAppUpdateFired(FINISH_DOWNLOAD, null);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(context.getFilesDir(), FileName)),
						"application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clsGlobal.IsBackToWifiSelection = false;
				context.startActivity(intent);

			} catch (IOException e) {
				Log.e("TRAS", "Error: " + e);
				OnAppUpdateFired(DOWNLOAD_FAILED, e.getMessage());
			}
			Log.i("TRAS", "Check Your File.");
		}
	}

	/**
	 * Fetches the URL body into ContentResult on a background thread and returns null on any
	 * exception or a missing stream, which onPostExecute reports as DOWNLOAD_FAILED.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			try {
				// create HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(new HttpGet(
						sUrl[0]));
				// receive response as inputStream
				input = httpResponse.getEntity().getContent();

				// convert inputstream to string
				if (input != null) {
					ContentResult = convertInputStreamToString(input);

					return ContentResult;
				}

			} catch (Exception e) {
				Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Routes cancellation through onPostExecute so the wake lock is released, the dialog
			// dismissed and DOWNLOAD_FAILED reported.
			onPostExecute("KeluarAh");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			// Acquired here and released only in onPostExecute, so every path, cancellation
			// included, has to reach onPostExecute.
			mWakeLock.acquire();

			if (IsShowProgressDialog) {
				mProgressDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (IsShowProgressDialog) {
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();

			if (IsShowProgressDialog) {
				mProgressDialog.dismiss();
			}

			// Null from an error and the cancel sentinel both map to DOWNLOAD_FAILED with "";
			// anything else is FINISH_DOWNLOAD, with the text left in ContentResult.
			if ((result == null) || (result.equalsIgnoreCase("KeluarAh"))) {
				OnAppUpdateFired(DOWNLOAD_FAILED, "");
			} else {
				OnAppUpdateFired(FINISH_DOWNLOAD, null);
			}
		}
	}

	public void SetOnUpdateDataListener(AppUpdaterListener udl) {
		this.udl = udl;
	}

	/**
	 * The listener runs on whichever thread raised the event: the UI thread from AsyncTask
	 * callbacks, the watchdog thread on timeout, or the DownloadFile thread.
	 */
	protected void OnAppUpdateFired(int iRetUpdate, Object objParam) {
		if (udl != null) {
			udl.OnAppUpdate(iRetUpdate, objParam);
		}
	}
}
