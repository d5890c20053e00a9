/*
 * Startup screen that decides how to reach the controller and runs a three-image progress
 * animation while it tries. Handler message 7620 starts the flow: a first run goes to the welcome
 * slides; otherwise it checks the network and calls InitConnection in cloud or local mode. That
 * opens the socket, or for the old cloud first fetches host:port over HTTP, and posts timeout
 * messages. Socket and controller messages in HandleMsg then send the version check, register with
 * the cloud, or lead to login, administrator setup or connection selection, with GotoWifiSelection
 * as the common fallback.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class frg_03_init_connection_controller extends clsMyFragment
{
	ImageView img1;
	ImageView img2;
	ImageView img3;

	AsyncRequestHTTP aReqHttp;
	TextView tvStatus;
	boolean IsControllerFirstTime = false;
	/**
	 * Holds the body of the last HTTP lookup; AsyncRequestHTTP writes it on its background thread
	 * and onPostExecute reads it.
	 */
	String line = "";
	clsDataManager dm33_GetSecurityLevel;
	/**
	 * Starts true so a failed socket open is retried; only GotoWifiSelection changes it, and
	 * nothing in this class sets it back to true.
	 */
	boolean IsTryConnect = true;
	/**
	 * Animation step from 1 to 3; because it starts at 1, the first 7616 tick shows the second
	 * image.
	 */
	int Counter = 1;
	
	@Override
	public void onDestroyView()
	{
		// The manager exists only when message 7620 took the not-first-time path, hence the null
		// check.
		if (dm33_GetSecurityLevel != null) {dm33_GetSecurityLevel.Destroy();}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Cleared for each new view; ForceKillActivity sets it to true once it shows the version
		// dialog.
		clsGlobal.IsForceKillDone = false;
		
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_03_init_connection_controller, container, false);
		
		img1 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_1);
		img2 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_2);
		img3 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_3);
		tvStatus = (TextView) Parent.findViewById(R.id.init_connection_controller_txt_status);
		
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		tvStatus.setVisibility(View.VISIBLE);
		// When opened from the welcome flow the startup check waits 3000 ms; otherwise message
		// 7620 is handled as soon as the handler runs.
		if (bunArgs.getBoolean("IsWelcome"))
		{
			PutHandleMessage(clsGlobal.CreateHandleMsg(7620), 3000);
		}
		else
		{
			PutHandleMessage(clsGlobal.CreateHandleMsg(7620));
		}
		
		return Parent;
	}
	
	public String intToIp(int i)
	{
	    i = Integer.reverseBytes(i);
	    return (i >> 24 & 0xff) + "." +
	    		(i >> 16 & 0xff) + "." +
	    		(i >> 8 & 0xff) + "." +
	    		(i & 0xff);
	}

	void InitConnection(boolean IsCloud)
	{
		// Stored globally so that message 7620 and the retry on Msg_OpenSocketFailed pick the same
		// mode.
		clsGlobal.IsConnectedToCloud = IsCloud;
		
		// Starts the three-image progress animation; each 7616 message posts the next one. A loop
		// already running from an earlier call is stopped first.
		hHandler.removeMessages(7616);
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 500);
		
		if (IsCloud)
		{
			tvStatus.setText("Connect to Cloud Id");
			
			if (clsGlobal.IsUsingOldCloud)
			{
				clsDataTable.DataRow dr = clsGlobal.dtCloudId.Find(clsGlobal.CloudId);
				// If no row matches CloudId, there is nothing to look up, so the user goes to Wi-Fi
				// selection at once.
				if (dr != null)
				{
					aReqHttp = new AsyncRequestHTTP(2);
				  	// The lookup URL is the row's URLCloudForClient value with a cloudid query
				  	// holding CloudId; the reply is handled in onPostExecute.
				  	aReqHttp.execute(String.format(dr.GetData("URLCloudForClient").toString()+"?cloudid=%s", clsGlobal.CloudId));
				}
				else
				{
					GotoWifiSelection();
				}
				
				// 7619 acts only if the lookup task is still running after 20 s, cancelling it and
				// going to connection selection.
				PutHandleMessage(clsGlobal.CreateHandleMsg(7619), 20000);
			}
			else
			{
				// The new cloud path opens the socket directly; Msg_OpenSocketSuccess then sends
				// the cloud register message.
				clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocket));
				// 7624 calls GotoWifiSelection when handled, so it bounds the wait: 20 s for the
				// cloud here, 5 s for the local controller below.
				PutHandleMessage(clsGlobal.CreateHandleMsg(7624), 20000);
			}
		}
		else
		{
			clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocket));
			PutHandleMessage(clsGlobal.CreateHandleMsg(7624), 5000);
			tvStatus.setText("Connect to Wifi");
		}
	}

	void GotoWifiSelection()
	{
		// Stops case Msg_OpenSocketFailed from reconnecting once the user has been sent to select a connection.
		IsTryConnect = false;
		// The socket is closed before the screen changes, so the selection screen does not start
		// with a half-open connection.
		clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_CloseSocket));
		// The screen switch comes 500 ms after command Msg_CloseSocket.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7618), 500);
	}

	@Override
	public void HandleMsg(Message msg)
	{
		switch(msg.what)
		{
    		case 33: // clsCmdList.GetSecurityLevel
    		{
    			// Takes SecurityLevel from the first row of the returned table, stores it globally
    			// and moves on to the login screen.
    			clsDataTable dt = (clsDataTable)msg.obj;
    			clsDataTable.DataRow dr = dt.GetDataRows(0);

    			clsGlobal.setSecurityLevel(dr.GetData("SecurityLevel").toString());
    			
    			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login());
    			break;
    		}
    	
    		case 7616:
    		{
    			// Cycles 1, 2, 3, 1: from Counter 1 the step becomes 2 and shows img2, then 3
    			// shows img3, then 1 shows img1.
    			if (Counter >= 3)
    			{
    				Counter = 1;
    			}
    			else
    			{
    				Counter++;
    			}

    			switch(Counter)
    			{
	    			case 1:
	    			{
	    				img1.setVisibility(View.VISIBLE);
	    				img2.setVisibility(View.GONE);
	    				img3.setVisibility(View.GONE);
	    				break;
	    			}
	    			
	    			case 2:
	    			{
	    				img1.setVisibility(View.GONE);
	    				img2.setVisibility(View.VISIBLE);
	    				img3.setVisibility(View.GONE);
	    				break;
	    			}
	    			
	    			case 3:
	    			{
	    				img1.setVisibility(View.GONE);
	    				img2.setVisibility(View.GONE);
	    				img3.setVisibility(View.VISIBLE);
	    				break;
	    			}
	    			
	    			default:
	    			{
	    				break;
	    			}
    			}
    			
    			// Re-posts itself, so the animation keeps cycling every 500 ms.
    			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 500);
    			break;
    		}
    		
    		case 7618:
    		{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_04a_select_connection2());
				break;
    		}
    		
    		case 7619:
    		{
				// A task that has already finished is left alone, since its onPostExecute has
				// already acted on the result.
				if (aReqHttp != null)
				{
					if (aReqHttp.getStatus() == AsyncTask.Status.RUNNING)
					{
						aReqHttp.cancel(true);
						GotoWifiSelection();
					}
				}
				break;
    		}
    		
    		case 7620:
    		{
    			// IsFirstTime defaults to true, so a missing preference also leads to the welcome
    			// slides.
    			if (clsGlobal.pref.getBoolean("IsFirstTime", true))
    			{
    				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome2());
    			}
    			else
    			{
    				img1.setVisibility(View.VISIBLE);

    				// Created before connecting so that Msg_ControllerNotFirstTime can send the
    				// command 33 request through it.
    				dm33_GetSecurityLevel = new clsDataManager((short) 33);
    				dm33_GetSecurityLevel.SetOnUpdateDataListener(onUpdateData);
	    
    				// The reader and UI-update threads are started only when the global flags
    				// report them as not alive.
    				if (!clsGlobal.IsThrReadAlive)
    				{
    					clsGlobal.appSock.ThreadReadPacketData();
    				}
    		
    				if (!clsGlobal.IsThrUpdateUiAlive)
    				{
    					clsGlobal.appSock.ThreadUpdateUI();
    				}

    				ConnectivityManager cm = (ConnectivityManager) clsGlobal.actMain.getSystemService(Context.CONNECTIVITY_SERVICE);
    				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    				// With no active network, or one that is neither connected nor connecting, the
    				// user goes straight to connection selection.
    				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    				if (!isConnected)
    				{
    					GotoWifiSelection();
    				}
    				else
    				{
    					if (clsGlobal.IsConnectedToCloud)
    					{
    						InitConnection(true);
    					}
    					else
    					{
	    					if (clsGlobal.ServerIpAddress.equals("127.0.0.1"))
	    					{
	    						InitConnection(false);
	    					}
	    					else
	    					{
	    						// Any other local server address needs Wi-Fi as the active
	    						// network; any other network type leads to connection selection.
	    						boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	    						if(isWiFi)
	    						{
					              	WifiManager wifiMgr = (WifiManager) clsGlobal.actMain.getSystemService(Context.WIFI_SERVICE);
					 		       	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					 		      	int ip = wifiInfo.getIpAddress();
					 		      	String ipAddress = Formatter.formatIpAddress(ip);
					 		    
					 		      	String[] arIpDevice = ipAddress.split("\\.");
					 		      	String[] arIpServer = clsGlobal.ServerIpAddress.split("\\.");

					 		      	InitConnection(false);

	    						}
	    						else
	    						{
	    							GotoWifiSelection();
	    						}
	    					}
    					}
    				}
    			}

    			break;
        	}

    		// Messages 7621 to 7623 come from the updater callback in ForceKillActivity; each
    		// shows a translated message, deinitialises the activity and finishes it.
    		case 7621: // DOWNLOAD_DONE IN
    		{
    			clsGlobal.Toast(clsGlobal.Kamus("Err00049"));
    			clsGlobal.actMain.Deinit();
	    		clsGlobal.actMain.finish();
    			break;
    		}
    		
    		case 7622: // DOWNLOAD_FAILED IN
    		{
    			clsGlobal.Toast(clsGlobal.Kamus("Err00048"));
    			clsGlobal.actMain.Deinit();
	    		clsGlobal.actMain.finish();
    			break;
    		}

    		case 7623: // CHECK_UPDATE_FAILED IN
    		{
    			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
    			clsGlobal.actMain.Deinit();
	    		clsGlobal.actMain.finish();
    			break;
    		}
    		
    		case 7624:
    		{
    			GotoWifiSelection();
				break;
    		}
    		
    		case clsMsgComp.Msg_ControllerFirstTime:
        	{
        		// A controller that reports its first use can be set up only locally, under the
        		// ADMIN identity in the administrator settings screen; over the cloud the user is
        		// sent to connection selection.
        		if (clsGlobal.IsConnectedToCloud)
				{
    	    		GotoWifiSelection();
				}
        		else
        		{
        			clsGlobal.UserId = "ADMIN";
        			clsGlobal.UserName = "Administrator";
        			
        			IsControllerFirstTime = true;
        			
        			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting());
	    			break;
        		}
        		
	    		break;
        	}

    		case clsMsgComp.Msg_ControllerNotFirstTime:
        	{
        		clsGlobal.UserId = "";
        		clsGlobal.UserName = "";
        		
        		IsControllerFirstTime = false;
        		
        		// Clears any previous user, then sends the security-level request (command 33)
        		// with no arguments through the manager created in 7620.
        		if (dm33_GetSecurityLevel != null)
        		{
        			dm33_GetSecurityLevel.Set(new Object[0]);
        		}
        		break;
        	}

    		case clsMsgComp.Msg_OpenSocketSuccess:
    		{
    			// Local and old-cloud connections go straight to the version check with the four
    			// client version parts; the new cloud registers first and sends the check only on
    			// MsgC_CloudRegisterSuccess.
    			if (clsGlobal.IsConnectedToCloud)
    			{
    				if (clsGlobal.IsUsingOldCloud)
    				{
    					clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgControllerChecker, new Object[] {clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
    				}
    				else
    				{
    					clsGlobal.PutMessageOut(clsMgrCloud.GetInstance().MsgCloudRegister());
    				}
    			}
    			else
    			{
    				clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgControllerChecker, new Object[] {clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
    			}
	    		break;
    		}
        	
    		case clsMsgComp.Msg_OpenSocketFailed:
        	{
        		// Retries in the same mode; each retry restarts the animation and posts a new
        		// timeout message.
        		if (IsTryConnect)
        		{
        			InitConnection(clsGlobal.IsConnectedToCloud);
        		}
				
    			break;
        	}

    		case clsMsgComp.Msg_NoNetwork:
        	{
        		GotoWifiSelection();
        		break;
        	}
        	
    		case clsMsgComp.Msg_ForceKillByUnMatchedVersion:
        	{
    			// label00036 is filled with the four server version parts followed by the four
    			// client parts.
    			String Msg = String.format(clsGlobal.Kamus("label00036"), clsGlobal.ServerMajorVersion, clsGlobal.ServerMinorVersion, clsGlobal.ServerBuildVersion, clsGlobal.ServerRevisionVersion, clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
        	    ForceKillActivity(Msg);
        	    break;
        	}
        	
    		case clsMsgComp.MsgC_CloudRegisterSuccess:
        	{
        		clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgControllerChecker, new Object[] {clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
        		
	    		break;
        	}

    		case clsMsgComp.MsgC_CloudRegisterFailed:
        	{
        		clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00087"));
        		
        		// After the failure notice is shown, the user is sent to choose a connection
        		// again.
        		GotoWifiSelection();
        		
        		break;
        	}
		}

		super.HandleMsg(msg);
	}

	public void ForceKillActivity(String Msg)
	{
		// The global flag keeps a second dialog from stacking on the first; the dismiss listener
		// clears it so a later mismatch can show the dialog again.
		if (!clsGlobal.IsAlreadyShowForceKill)
	  	{
			clsGlobal.HideProgressDialog();
			
			if (clsGlobal.dlgConfirmation != null) {clsGlobal.dlgConfirmation.dismiss();}

	  		View.OnClickListener onConfirmationClick = new View.OnClickListener()
	  		{
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                    	case R.id.pop_up_confirmation_yes:
                    	{
                    		// The updater is given the current client version to compare against
                    		// the version found at UrlCheckClientVersion.
                    		clsAppUpdater updater = new clsAppUpdater(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);

        	    		  	updater.SetOnUpdateDataListener
        	    		    (
        	    		    	new clsAppUpdater.AppUpdaterListener()
	    						{
        	    		    		@Override
        	    		    		public void OnAppUpdate(int iRetUpdate, Object objParam)
        	    		    		{
        	    		    			// Results -2, -1 and 0 are passed to this fragment's
        	    		    			// handler as 7623, 7621 and 7622, which each end the app
        	    		    			// after a message.
        	    		    			switch (iRetUpdate)
        	    		    			{
        	    		    				case -2: // CHECK_UPDATE_FAILED
        	    		    				{
            	    		    			    PutHandleMessage(clsGlobal.CreateHandleMsg(7623));
        	    		    					break;
        	    		    				}
        	    		    				
        	    		    				case -1: // DOWNLOAD_DONE
        	    		    				{
            	    		    			    PutHandleMessage(clsGlobal.CreateHandleMsg(7621));
        	    		    					break;
        	    		    				}
        	    		    				
        	    		    				case 0: // DOWNLOAD_FAILED
        	    		    				{
        	    		    					PutHandleMessage(clsGlobal.CreateHandleMsg(7622));
        	    		    					break;
        	    		    				}

        	    		    				case 1:
        	    		    				{
        	    		    					// Result 1 asks for confirmation: Yes downloads the
        	    		    					// package from UrlDownloadApkClient, while No or
        	    		    					// cancelling the dialog ends the app.
        	    		    					View.OnClickListener onConfirmationClick = new View.OnClickListener()
        	    		    			        {
        	    		    			            public void onClick(View v)
        	    		    			            {
        	    		    			                switch (v.getId())
        	    		    			                {
        	    		    			                    case R.id.pop_up_confirmation_no:
        	    		    			                    {
        	    		    			                    	clsGlobal.actMain.Deinit();
        	    		    			                    	clsGlobal.actMain.finish();
        	    		    			                        break;
        	    		    			                    }

        	    		    			                    case R.id.pop_up_confirmation_yes:
        	    		    			                    {
        	    		    			                    	updater.GetFileFromServer(clsGlobal.UrlDownloadApkClient, "DynaHome.apk");
        	    		    			                        break;
        	    		    			                    }

        	    		    			                    default:
        	    		    		            		{
        	    		    			                    break;
        	    		    		            		}
        	    		    			                }

        	    		    			                // Dismisses the download prompt after any button,
        	    		    			                // including after the download has been started.
        	    		    			                clsGlobal.dlgConfirmation.dismiss();
        	    		    			            }
        	    		    			        };

        	    		    					Dialog dlg = clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00058"), onConfirmationClick);
        	    		    					dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        	    		    					{
        	    		    						@Override
        	    		    						public void onCancel(DialogInterface dialog)
        	    		    				    	{
        	    		    				    		clsGlobal.actMain.Deinit();
        	    		    				    		clsGlobal.actMain.finish();
        	    		    				    	}
        	    		    					});

        	    		    					break;
        	    		    				}
        	    		    				
        	    		    				// Nothing to update, so the app ends as it would for a
        	    		    				// failed check.
        	    		    				case 2: // NO_UPDATE
        	    		    				{
        	    		    					clsGlobal.actMain.Deinit();
        	    		    					clsGlobal.actMain.finish();
        	    		    					break;
        	    		    				}

        	    		    				default:
        	            		    		{
        	    		    					break;
        	            		    		}
        	    		    			}
        	    		    		}
        	    		    	}
        	    		    );
        	    		    
        	    		    // The listener is attached before the check starts.
        	    		    updater.CheckUpdateClient(clsGlobal.UrlCheckClientVersion);
                    		
	                        break;
                    	}

                        default:
                		{
                            break;
                		}
                    }

                    // Runs for every button, including Yes, so the first dialog closes while the
                    // update check continues.
                    clsGlobal.dlgConfirmation.dismiss();
                }
            };

            clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Force Close"), Msg, onConfirmationClick, clsGlobal.Kamus("Check Update"), "", false);
            clsGlobal.dlgConfirmation.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                	clsGlobal.IsAlreadyShowForceKill = false;
                }
            });

    		// Set after the dialog is shown; the dismiss listener resets only
    		// IsAlreadyShowForceKill, so IsForceKillDone stays true afterwards.
    		clsGlobal.IsAlreadyShowForceKill = true;
  			clsGlobal.IsForceKillDone = true;
	  	}
	}
	
	public class AsyncRequestHTTP extends AsyncTask<String, Integer, Double>
	{
		int iType = 0;
		
		public AsyncRequestHTTP(int iType)
		{
			this.iType = iType;
		}
		
	   	@Override
	   	protected Double doInBackground(String... params)
	   	{
	   		// Runs off the UI thread; the body is passed back through the shared line field, not
	   		// the return value, which is always null.
	   		httpRequest(params[0]);
	   		
	   		return null;
	   	}

	   	@Override
	   	protected void onProgressUpdate(Integer... values)
	   	{
	   		;
	   	}

	   	@Override
	   	protected void onPostExecute(Double result)
	   	{
	   		// A line not in host:port form (empty when the request failed or returned no body) sends
	   		// the user to connection selection.
	   		if (!line.matches("[^:]+:[0-9]{1,5}") || Integer.valueOf(line.substring(line.indexOf(':') + 1)) > 65535)
	   		{
	   			GotoWifiSelection();
	   		}
	   		else
	   		{
		   		// The host and port are kept globally and saved to preferences, then the socket is
		   		// opened in cloud mode with a 20 s timeout.
		   		String[] arHostPort = line.split(":");
		   		
		   		clsGlobal.CloudIpAddress = arHostPort[0];
		   		clsGlobal.CloudPort = Integer.valueOf(arHostPort[1]);
		   		
		   		clsGlobal.SavePref("CloudIpAddress", clsGlobal.CloudIpAddress);
		   		clsGlobal.SavePref("CloudPort", clsGlobal.CloudPort);
		   		
		   		clsGlobal.IsConnectedToCloud = true;
				clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocket));
	    		PutHandleMessage(clsGlobal.CreateHandleMsg(7624), 20000);
	   		}
	   	}
	   	
	   	public void httpRequest(String szURL)
	   	{
	   		// Reset first so that a request that fails before reading leaves line empty, which
	   		// onPostExecute rejects.
	   		line = "";
	   		
	  		try
	  		{
	  			HttpClient httpclient = new DefaultHttpClient();
	  			HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
	  			InputStream inputStream = httpResponse.getEntity().getContent();
	  			if (inputStream != null)
	  			{
	  				convertInputStreamToString(inputStream);
	  			}
	  		}
	  		catch(Exception e)
	  		{
	  			Log.d("InputStream", e.getLocalizedMessage());
	  		}
	   	}

	   	private void convertInputStreamToString(InputStream inputStream) throws IOException
	   	{
	   		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	   		line = "";
	   		String result = "";
	   		
	   		// Lines are joined with no separator, e.g. "abc:" and "8080" become "abc:8080"; line
	   		// is the loop variable and is null after the loop until it is set to the joined
	   		// result.
	   		while( (line = bufferedReader.readLine()) != null)
	   		{
	   			result += line;
	   		}
	   		
	   		line = result;
	   		
	   		if (inputStream != null)
	   		{
	   			inputStream.close();
	   		}
	   	}
	}
}
