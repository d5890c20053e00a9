/*
 * Builds an RTSP address for a camera that has hi3510 CGI pages. GetRTSPLink first asks the camera
 * for its RTSP port through an authenticated HTTP request and stores the answer in the port field.
 * It then joins user, password, address, port and a channel path into the URL.
 */
package com.evnetec.cn.smarthomeclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class clsCameraInfo{
	public static final String TAG = clsCameraInfo.class.getSimpleName();
	/**
	 * The camera type selects the stream path: /11, /12 or /13.
	 */
	public static final int CAMERA_HI3510_CHN11 = 1;
	public static final int CAMERA_HI3510_CHN12 = 2;
	public static final int CAMERA_HI3510_CHN13 = 3;
	/**
	 * These defaults apply until Init or SetUserPassword replace them; port keeps the last value
	 * read from the camera.
	 */
	private int cameratype = CAMERA_HI3510_CHN11;
	private String ipaddress = "192.168.2.128";
	private String port = "554";
	private String user = "admin";
	private String password = "admin";
	
	public clsCameraInfo(){
		Init(CAMERA_HI3510_CHN11,ipaddress);
	}

	private String PARAM_RTSP_PORT = "rtsplisnport";

	public clsCameraInfo(int _TYPE,String IpAddress){
		Init(_TYPE,IpAddress);
	}

	void Init(int _TYPE,String IpAddress){
		cameratype = _TYPE ;
		ipaddress = IpAddress;
	}
	
	// Returns the quoted value that follows param in the camera's response
	private String GetvalueFromResponseString(String source, String param){
		int idxstart = source.indexOf(param);
		if (idxstart < 0)
			return "";

		// The value runs from the first quote after the name to the next quote: for
		// rtsplisnport="554"; the result is 554.
		int idxvaluestart = source.indexOf("\"",idxstart);
		int idxvalueend = source.indexOf("\"",idxvaluestart+1);

		return (source.substring(idxvaluestart+1,idxvalueend));
	}
	
	private String convertStreamToString(InputStream is) {

	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	        	// Each line keeps a trailing newline.
	        	sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	public void SetUserPassword(String user, String password){
		this.user = user;
		this.password = password;		
	}

	/**
	 * Makes a blocking HTTP request, and GetRTSPLink calls it every time a link is built.
	 */
	public String GetRTSPPort(){
		String link;
		link = "http://" + ipaddress + "/" + "web/cgi-bin/hi3510/getrtsplisnport.cgi";

		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The CGI pages ask for the camera's account, as set by SetUserPassword.
		httpclient.getCredentialsProvider().setCredentials(new AuthScope(ipaddress, AuthScope.ANY_PORT), new UsernamePasswordCredentials(user, password));
		try {
			HttpResponse response = httpclient.execute(new HttpGet(link));
			HttpEntity et = response.getEntity();
			String  s = convertStreamToString(et.getContent());
			// A reply without the port (an error page) keeps the port known so far, as a failed
			// request does.
			String value = GetvalueFromResponseString(s, PARAM_RTSP_PORT);
			if (!value.equals("")) port = value;
		} catch (Exception e) {
			// On a network error the port already known is returned, which at first is the
			// default.
			return port;
		} finally {
			// Runs on every path, including the early return above, so the client's connections
			// are always shut down.
			httpclient.getConnectionManager().shutdown();
		}
		return (port);
	}
	
	public String GetRTSPLink(){
		port = GetRTSPPort();
		String link;
		// An unknown camera type falls back to the first channel's path.
		switch (cameratype) {
		case CAMERA_HI3510_CHN11:
			// The credentials are placed in the URL itself, as user:password before the host.
			link = "rtsp://" + user + ":" + password + "@"
					+ ipaddress + ":" + port + "/11";
			break;
		case CAMERA_HI3510_CHN12:
			link = "rtsp://" + user + ":" + password + "@"
					+ ipaddress + ":" + port + "/12";
			break;
		case CAMERA_HI3510_CHN13:
			link = "rtsp://" + user + ":" + password + "@"
					+ ipaddress + ":" + port + "/13";
			break;
		default:
			link = "rtsp://" + user + ":" + password + "@"
					+ ipaddress + ":" + port + "/11";
			break;
		}
		return link;

	}
}
