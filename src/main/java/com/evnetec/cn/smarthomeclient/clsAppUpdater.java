/*
 * Checks a server for a newer app version and, when asked, downloads the new package and hands it
 * to the system installer. CheckUpdateClient runs WorkerGetHttpRequest, which fetches a dotted
 * four-part version string and compares it with the version given to the constructor, while a
 * watchdog thread cancels the request if it runs too long. GetFileFromServer runs DownloadTask,
 * which saves the file in the app's files directory, shows progress in the shared ProgressDialog
 * and then starts the install. Every outcome goes through OnAppUpdateFired to the single listener
 * set by SetOnUpdateDataListener, using the int codes declared below.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class clsAppUpdater {

	/**
	 * Receives one of the result codes below; objParam is a message string or null, depending on
	 * the code.
	 */
	public interface AppUpdaterListener{
		void OnAppUpdate(int iRetUpdate,Object objParam);
	}

	public static final int REQUEST_TIME_OUT = -1;
	public static final int NO_UPGRADE_AVAILABLE = 0;
	public static final int UPGRADE_AVAILABLE = 1;
	public static final int FINISH_DOWNLOAD = 2;
	public static final int DOWNLOAD_FAILED = -2;
	/**
	 * The installed version, in four parts, which WorkerGetHttpRequest.onPostExecute combines into
	 * one number for the comparison.
	 */
	int iMajorVersion = 0;
	int iMinorVersion = 0;
	int iBuildVersion = 0;
	int iRevisionVersion = 0;
	Context context;
	ProgressDialog mProgressDialog;	
	AppUpdaterListener udl = null;
	
	public clsAppUpdater(Context context,int iMajor, int iMinor, int iBuild, int iRevision) {
		iMajorVersion = iMajor;
		iMinorVersion = iMinor;
		iBuildVersion = iBuild;
		iRevisionVersion = iRevision;
		this.context = context;
		// The dialog belongs to the main activity from clsGlobal, not to the passed context, and
		// only DownloadTask shows it. Its cancel listener therefore relies on GetFileFromServer
		// having set downloadTask before the dialog appears.
		mProgressDialog = new ProgressDialog(clsGlobal.actMain);
		mProgressDialog.setMessage(clsGlobal.Kamus("Downloading"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the download ends in DownloadTask.onCancelled, which reports
				// DOWNLOAD_FAILED.
				downloadTask.cancel(true);
			}
		});
	}

	/**
	 * Set the listener before calling this, because results are dropped when no listener is
	 * registered.
	 */
	public void CheckUpdateClient(String urlCheck){
		
		final WorkerGetHttpRequest worker = new WorkerGetHttpRequest();
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Check Update"));
		worker.execute(urlCheck,"Check");
		// Watchdog: cancels the check after about 10 seconds
		Thread thr = new Thread() {
			public void run() {
				int iSecond = 0;
				// The loop ends once the worker finishes or is cancelled, since both clear
				// bRunning. The timeout report below is fired on this background thread, not on
				// the UI thread.
				while (worker.bRunning) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Each pass counts one 10 ms sleep, so 1000 passes make up the time limit.
					iSecond++;
					if (iSecond >= 1000) {
						iSecond = 0;  
						worker.cancel(true);
						OnAppUpdateFired(REQUEST_TIME_OUT, null);						
						clsGlobal.HideProgressDialog();
					}
				}				
			}		
		};
		thr.start();
	}
	
	DownloadTask downloadTask;
	String sFileName;
	/**
	 * FileName names a file under the app's files directory. It is kept in sFileName because
	 * DownloadTask reads it both when writing the file and when starting the install.
	 */
	public void GetFileFromServer(String urlDownload,String FileName){	
		sFileName = FileName;
		downloadTask = new DownloadTask(clsGlobal.actMain);
		downloadTask.execute(urlDownload);		
	}
	
	/**
	 * Downloads and installs on a plain thread, with no progress display. It replaces any existing
	 * file of the same name, then reports FINISH_DOWNLOAD, or DOWNLOAD_FAILED with the exception
	 * message on an I/O error.
	 */
	public class DownloadFile extends Thread{
		public String _pathURL;
		public String _fileName;
		
		public DownloadFile(String szURL, String FileName){
			_pathURL = szURL;
			_fileName = FileName;
		}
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
				String FileName = _fileName;
				File file = new File(context.getFilesDir(), FileName);			
				if (file.exists())
					file.delete();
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
				// The file sits in app-private storage, so it is made readable by everyone for the
				// installer to open it.
				outputFile.setReadable(true, false);
				OnAppUpdateFired(FINISH_DOWNLOAD, null);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), FileName)),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clsGlobal.IsBackToWifiSelection = false;
				context.startActivity(intent);

			} 

			catch (IOException e) {
				Log.e("TRAS", "Error: " + e);
				OnAppUpdateFired(DOWNLOAD_FAILED, e.getMessage());
			}

			Log.i("TRAS", "Check Your File.");
		}
		
	}
	
	/**
	 * Returns the whole response body, or an empty string if the request throws. An empty reply
	 * splits into one part, fails the four-part check, and is reported as REQUEST_TIME_OUT.
	 */
	public String httpRequest(String szURL)
	{
		String szReturn = "";
        try {        
            HttpClient httpclient = new DefaultHttpClient();
             
            HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
             
            InputStream inputStream = httpResponse.getEntity().getContent();
             
            if(inputStream != null){
            	szReturn = convertInputStreamToString(inputStream);
            }              
                
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return szReturn;		
	}
	
	private String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String szLine = "";
        String szReturn = "";
        // Line breaks are dropped, so a reply spread over several lines is joined into one string.
        while((szLine = bufferedReader.readLine()) != null)
        	szReturn += szLine;
         
        inputStream.close();
        return szReturn;
	}
	
	/**
	 * params[0] is the URL and params[1] the request kind; only "Check" is handled. bRunning is
	 * read by the watchdog thread, which is why it is volatile.
	 */
	public class WorkerGetHttpRequest extends AsyncTask<String, String, String>{
		int iType = 0; // 0 Check Update Versi Terbaru
		boolean bEncrypt = false;
		int iSockId = 0;
		public volatile boolean bRunning = true;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			clsGlobal.HideProgressDialog();
			bRunning = false;
			// KeluarAh is the marker passed by onCancelled. It hides the dialog and stops the
			// watchdog without reporting a result, because the watchdog has already reported the
			// timeout.
			if(result.equals("KeluarAh") == true)
				return;			
			if(iType == 0){
				String szVersion[] = result.split("\\.");
				if(szVersion.length != 4){
					OnAppUpdateFired(REQUEST_TIME_OUT, null);
					return;
				}else{
					long lCurrentVersion = 
							(iMajorVersion * 100000000) + 
							(iMinorVersion * 1000000 )+
							(iBuildVersion * 1000)+
							iRevisionVersion;
					long lCheckVersion = 
							(Integer.valueOf(szVersion[0]) * 100000000) + 
							(Integer.valueOf(szVersion[1]) * 1000000) +
							(Integer.valueOf(szVersion[2]) * 1000) +
							(Integer.valueOf(szVersion[3]));
					if(lCheckVersion > lCurrentVersion){
						OnAppUpdateFired(UPGRADE_AVAILABLE,"Upgrade Available");
						return;
					}else{
						OnAppUpdateFired(NO_UPGRADE_AVAILABLE,"No Upgrade Available");
						return;
					}					
				}
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			if(params[1].equals("Check"))
				iType = 0;
			return httpRequest(params[0]);
		}
		
		@Override
		protected void onCancelled() {
			bRunning = false;
			onPostExecute("KeluarAh");		
		}
	}
		
    /**
     * doInBackground returns null on success or an error description on failure, and onPostExecute
     * turns these into FINISH_DOWNLOAD or DOWNLOAD_FAILED.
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
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
 
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
 
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
 
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(new File(context.getFilesDir(), sFileName));
 
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // Progress is reported as a whole percentage: 2048 of 4096 bytes gives 50.
                    // total is a long, so the multiplication by 100 cannot overflow.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                    
                } catch (IOException ignored) {
                }
 
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
 
        @Override
        protected void onCancelled() {
			// Cancellation is routed through onPostExecute so the wake lock is released and the
			// dialog closed. The non-null marker makes it report DOWNLOAD_FAILED.
			onPostExecute("KeluarAh");
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user 
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                 getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }
 
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
 
        @Override
        protected void onPostExecute(String result) {
            // Releases the lock taken in onPreExecute; every run, whether finished or cancelled,
            // reaches this point once.
            mWakeLock.release();
            mProgressDialog.dismiss();              
            if (result != null){
            	OnAppUpdateFired(DOWNLOAD_FAILED, "");
            }else{
            	OnAppUpdateFired(FINISH_DOWNLOAD, null);
            	new File(context.getFilesDir(), sFileName).setReadable(true, false);
            	Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), sFileName)),
        				"application/vnd.android.package-archive");
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		clsGlobal.IsBackToWifiSelection = false;
        		context.startActivity(intent);   
            }
        }
    }
    
    public void SetOnUpdateDataListener(AppUpdaterListener udl){
		this.udl = udl;
	}
	
	/**
	 * Calls the listener on whichever thread fires the event, and does nothing when no listener is
	 * set.
	 */
	protected void OnAppUpdateFired(int iRetUpdate , Object objParam){
		if(udl != null){
			udl.OnAppUpdate(iRetUpdate, objParam);
		}
	}
}
