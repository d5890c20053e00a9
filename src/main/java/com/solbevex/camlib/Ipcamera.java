package com.solbevex.camlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Message;

import com.evnetec.cn.smarthomeclient.clsGlobal;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("InlinedApi")
public class Ipcamera {

	public int model; //model in a group,Must be defined,and they don't have relationship with intetnet_mode
    public int mode; //mode of connect,as conn_mode member in stCamera
	public String id = ""; //camera id
	public String alias = ""; //camera alias
	public String host = ""; //camera host
	public int port = 0; //camera port
	public int ssl = 0; //ssl of connecting
	public String user = ""; //camera user name
	public String pwd = ""; //camera user password
	public String key = null; //camera encryption key

	public byte reconnectable; // 1 enbale, 0 disable
	public int recon_interval; // seconds
	public String ddns_host = "";
	public int ddns_port;

	public int uid; //camera id in core, 0 is error
	public int group;

	//Information below is resturned by camera
	//=========================
	public int lan_status; //lan status of host, 0 error, 1 success
	public int internet_mode; //mode of connection, 0 none, 1 lan, 2 p2p
	public int stream; //stream of video, 0 is high, 1 is low, 2 is mid
	public int buffer_time; //buffer time of video ms
	public int video_mode; //Whether A resolution,1 means A
	public int alarm_status;
	public MySurfaceView3 surface; //surface view to output video
	public CamMsgListener listener; //Mesage listener
	public Matrix matrix;
	public CamSearchedInfo wifi_info; //Wifi info searched in lan

	public int camera_status; //status of the camera's connection
	public int video_status;
	public int audio_status;
	public int speak_status;
	public int record_status;

	public boolean flipPTZ = false;
	public boolean flipBitmap = false;
	
	private int srcWidth;  //width of original picture
	private int srcHeight; //height of original picture
	

	// Network mode
	public final static int NET_NONE = 0;
	public final static int NET_LAN = 1;
	public final static int NET_P2P = 2;
	public final static int NET_DDNS = 3;

	// Status of camera's connection
	public final static int DISCONNECTED = 0;
	public final static int CONNCTING = 1;
	public final static int CONNECTED = 3;
	public final static int CONFAIL = 6;

	// Status of video and audio and record
	public final static int STOP = 0;
	public final static int REQUESTING = 1;
	public final static int PLAYING = 2;

	// Condition alarm status
	public final static int ALARM_NONE = 0;
	public final static int ALARM_DETECT = 1;
	public final static int ALARM_TRIGGER = 2;
	public final static int ALARM_SOUND = 2;
	
	// Message sent to message handler
	public final static int CAMERA_STATUS_CHANGED = 0; //parameter is stCamMessage

	public final static int VIDEO_STATUS_CHANGED = 1;//parameter is stCamMessage
	public final static int AUDIO_STATUS_CHANGED = 2;//parameter is stCamMessage
	public final static int SPEAK_STATUS_CHANGED = 3;//parameter is stCamMessage

	public final static int VIDEO_DATA = 4; // No parameter

	public final static int AUDIO_DATA = 5; //parameter is stCamMessage
	public final static int CLIENT_VIDEO_STATISTIC = 6;//parameter is stCamMessage
	public final static int RECORD_STATUS_CHANGE = 7; //parameter is stCamMessage

	public final static int P2P_CONNECT_STATUS_CHANGED = 8; //parameter is stCamMessage
	public final static int P2P_CONNECTING = 4;
	public final static int P2P_CONFAIL = 5;

	public final static int MONITORED_STATUS_CHANGED = 100;
	public final static int CAMERA_STATISTIC = 101; //parameter is CamStatistic

	public final static int SET_PARAMETERS_RESULT = 102;
	public final static int GET_PARAMETERS_RESULT = 103;
	public final static int GET_PROPERTISE_RESULT = 104;
	public final static int MONITORED_STATUS_RESULT = 105;
	public final static int PTZ_CONTROL_RESULT = 106;

	public final static int CAMERAS_SEARCH = 200; //parameter is CamInfo
	public final static int SET_CAMERA_NET = 201; //parameter is stThinkerResult

	public final static int DISK_SPACE_WARNING = 202; //parameter if stDiskSpace

	public final static int RECORD_COMPLETED = 203; //parameter is stRecordComplete

	// Error configures send to message handler
	public final static int ERROR_OK = 0;
	public final static int ERROR_UNKNOWN = -1;
	public final static int ERROR_NO_IMPLEMENT = -2;
	public final static int ERROR_INTERNAL = -3;
	public final static int ERROR_BLOCKED = -4; //Error reference in Thinker
	public final static int ERROR_OUT_OF_RANGE = -5;
	public final static int ERROR_BAD_PARAM = -6;
	public final static int ERROR_BAD_STATUS = -7;
	public final static int ERROR_BAD_ID = -8;
	public final static int ERROR_BAD_PACKET = -9;

	public final static int ERROR_CONN_ABORTED = -10; //Error reference in Network
	public final static int ERROR_CONN_CLOSED = -11;
	public final static int ERROR_CONN_FAILED = -12;
	public final static int ERROR_CONN_TIMEOUT = -13;
	public final static int ERROR_DEVICE_BAD_AUTH = -14; //Error reference in Device
	public final static int ERROR_DEVICE_TOO_MANY_SESSIONS = -15;
	public final static int ERROR_DEVICE_INTERNAL = -16;
	public final static int ERROR_DEVICE_BAD_PARAM = -17;
	public final static int ERROR_DEVICE_FORBIDDEN = -18;
	public final static int ERROR_DEVICE_OPERATION_FAIL = -19;
	public final static int ERROR_DEVICE_BAD_STATUS = -20;
	public final static int ERROR_DEVICE_UNKNOWN = -21; //Error reference in device,but reason has not finish list

	public final static int ERROR_REQ_TIMEOUT = -22;
	public final static int ERROR_DOUBLE_REQUEST = -23;



	public final static String SEARCHING_ENVENT = "searched event";

	public Ipcamera(){
	}

	/**	
	 * 
	 * @param model : model of the camera
	 * @param mode : mode of connection, NET_LAN, NET_P2P or NET_DDNS
	 * @param id : ID to connection
	 * @param user : user name
	 * @param pwd : password of user
	 */
	public Ipcamera(int model, int mode, String id, String alias, String host, int port, int ssl, String user, String pwd, String key){

		this.model = model;
		this.mode = mode;
		this.id = id; 
		this.alias = alias; 
		this.host = host; 
		this.port = port;
		this.ssl = ssl; 
		this.user = user; 
		this.pwd = pwd; 
		this.key = key;
	}

	/**
	 * 设置是否翻转
	 * 
	 * @param flipControl 是否翻转控制信号
	 * @param flipDisplay 是否翻转显示画面
	 */
	public void SetFlip(boolean flipControl, boolean flipDisplay) {
		flipPTZ = flipControl;
		flipBitmap = flipDisplay;
		// preScale(-1, -1) mirrors both axes, which is a 180 degree rotation. A new matrix is
		// built on every call, even when flipDisplay is false.
		matrix = new Matrix();
		matrix.preScale(-1, -1);
	}

	

	@Override
	public String toString() {
		return "Ipcamera [model=" + model + ", mode=" + mode + ", id=" + id + ", alias=" + alias
				+ ", host=" + host + ", port=" + port + ", ssl=" + ssl + ", user=" + user + ", pwd=" + pwd + ", key="
				+ key + ", reconnectable=" + reconnectable + ", recon_interval=" + recon_interval + ", ddns_host="
				+ ddns_host + ", ddns_port=" + ddns_port + ", uid=" + uid + ", group=" + group + ", lan_status="
				+ lan_status + ", internet_mode=" + internet_mode + ", stream=" + stream + ", buffer_time="
				+ buffer_time + ", video_mode=" + video_mode + ", wifi_info=" + wifi_info + ", camera_status="
				+ camera_status + ", video_status=" + video_status + ", audio_status=" + audio_status
				+ ", speak_status=" + speak_status + ", record_status=" + record_status + ", alarm_status="
				+ alarm_status+"]";
	}

	/**
	 * Attach camera to a Listener
	 * 
	 * @param listener
	 */
	public void attachListener(CamMsgListener listener) {
		if(this.listener != null){
			synchronized (this.listener) {
				this.listener = listener;
			}
		}else{
			this.listener = listener;
		}
	}

	/**
	 * Detach message listener from camera
	 */
	public void detachListener() {
		if(listener != null){
			synchronized (listener) {
				listener = null;
			}
		}
	}

	/**
	 * Configure surface to display picture
	 * 
	 * @param surfaceView
	 */
	public void attachSurfaceView(MySurfaceView3 surfaceView) {
		if(surface != null){
			synchronized (surface) {
				surface = surfaceView;
			}
		}else{
			surface = surfaceView;
		}
	}

	/**
	 * Deatch surface
	 */
	public void detachSurfaceView() {
		if(surface != null){
			synchronized (surface) {
				surface = null;
			}
		}
	}

	/**
	 * Start a connection with camera
	 * 
	 * @param reconnectable true enables reconnect, false disables reconnect
	 * @param reconnect_interval auto reconnect interval
	 * @return refer to function description in CamLib.java
	 */
	public int startConnect(boolean reconnectable, int reconnect_interval) {

		int retCode = ERROR_OK;
		if(camera_status != DISCONNECTED)
			retCode = ERROR_BAD_STATUS;
		else{
			// A new core camera is created on every connect. camera_status stays DISCONNECTED
			// until cameraStatusChangedCallback reports progress, so a second call before that is
			// also accepted.
			uid = CamLib.newCamera(this);
			// Registers host and port with lan 0. The return code is ignored; only connectCamera's
			// result is returned.
			CamLib.setCamLan(uid,0,host,port);
			retCode = CamLib.connectCamera(uid, reconnectable ? 1 : 0, reconnect_interval);
		}
		return retCode;
	}

	/**
	 * Set camera host
	 * 
	 * @param lan  lan connecting
	 * @param host  camera host
	 * @param port  camera port
	 * @return  Result of set
	 */
	public int setCamLan(int lan,String host,int port){

		return CamLib.setCamLan(uid,lan,host,port);
	}

	/**
	 * Stop the connection between camera and this class
	 * 
	 * @return Refer to function description in CamLib.java
	 */
	public int stopConnect() {
		int retCode = ERROR_OK;

		if(camera_status == DISCONNECTED)
			retCode = ERROR_BAD_STATUS;
		else{
			// camera_status is set locally before deleteCamera, so this instance can start a new
			// connection even if no disconnect callback follows. uid keeps its old value.
			CamLib.disconnectCamera(uid);
			camera_status = DISCONNECTED;
			retCode = CamLib.deleteCamera(uid);
		}
		return retCode;
	}

	/**
	 * Requst to play video of the camera
	 * 
	 * @param stream 0 high, 1 low, 2 mid
	 * @return
	 */
	public int playVideo(int stream) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED || 
				video_status != STOP)
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.playVideo(uid, stream);
		return retCode;
	}

	/**
	 * Stop require of play video.
	 * 
	 * @return
	 */
	public int stopVideo() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED || 
				video_status == STOP)
			retCode = ERROR_BAD_STATUS;
		else{
			// Status is set to STOP before the core call, so a second stopVideo returns
			// ERROR_BAD_STATUS even if the core call fails. The play methods never set status
			// themselves; PLAYING comes only from callbacks.
			video_status = STOP;
			retCode = CamLib.stopVideo(uid);
		}
		return retCode;
	}

	/**
	 * @param width width of picture
	 * @param height height of picture
	 * @return
	 */
	public int alterResolution(int width, int height){
		int retCode = ERROR_OK;

		// Changing resolution requires video to be PLAYING, not merely requested.
		if(camera_status != CONNECTED ||
				video_status != PLAYING)
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.alterResolution(uid, width, height);

		return retCode;
	}

	/**
	 * @param stream
	 * @param format format of the record
	 * @param filename
	 * @Return Return task id, that >0 is successful, <0 is failed
	 */
	public int startRecord(int stream, int format, String filename) {
		int retCode;

		// Only video_status and record_status are checked; camera_status is not. A result > 0 is a
		// task id, and recordResultCallback later sets record_status.
		if(video_status != PLAYING ||
				record_status != STOP)
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.startRecord(uid, stream, format, filename);
		return retCode;
	}

	/**
	 * Stop record
	 * 
	 * @param taskid the taskid of the record
	 * @return refer to function description in CamLib.java
	 */
	public int stopRecord(int taskid){
		int retCode = ERROR_OK;

		if(video_status != PLAYING ||
				record_status == STOP)
			retCode = ERROR_BAD_STATUS;
		else{
			// Marks the record stopped before the core call, so a repeated stop is refused. taskid
			// is the value that startRecord returned.
			record_status = STOP;
			retCode = CamLib.stopRecord(uid, taskid);

		}
		return retCode;
	}

	/**
	 * Request to play audio of the camera
	 * 
	 * @param buffer_ms  buffer time in millisecond
	 * @return
	 */
	public int playAudio(int buffer_ms) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED ||
				audio_status != STOP)
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.playAudio(uid, buffer_ms);

		return retCode;
	}

	/**
	 * Set audio playing buffer
	 * 
	 * @param buffer_ms  buffer time in millisecond
	 * @return
	 */
	public int setAudioBuffer(int buffer_ms) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED)
			retCode = ERROR_BAD_STATUS;
		else{
			// buffer_time is stored before the core call, so it changes even when setAudioBuffer
			// fails.
			buffer_time = buffer_ms;
			retCode = CamLib.setAudioBuffer(uid, buffer_ms);
		}

		return retCode;
	}

	/**
	 * Stop require of play audio
	 * 
	 * @return Result code
	 */
	public int stopAudio() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED || 
				audio_status == STOP)
			retCode = ERROR_BAD_STATUS;
		else{
			audio_status = STOP;
			retCode = CamLib.stopAudio(uid);
		}
		return retCode;
	}

	/**
	 * Start speaking to the camera
	 * 
	 * @param buffer_ms  buffer time in millisecond
	 * @return
	 */
	public int startSpeak(int buffer_ms) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED || 
				speak_status != STOP)
			retCode = ERROR_BAD_STATUS;
		else{
			retCode = CamLib.startSpeak(uid,buffer_ms);
		}

		return retCode;
	}

	/**
	 * Turn off speak to the camera
	 * 
	 * @return Result code
	 */
	public int stopSpeak() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED || 
				speak_status ==STOP)
			retCode = ERROR_BAD_STATUS;
		else{
			speak_status = STOP;
			retCode = CamLib.stopSpeak(uid);
		}
		return retCode;	}

	/**
	 * Set parameter to the camera
	 * 
	 * @param content set content
	 * @param len    content length
	 * @return 
	 */
	public int setParams(byte[] content, int len) {

		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.setParams(uid, content, len);

		return retCode;
	}

	/**
	 * Get parameter from the camera
	 * 
	 * @param content get content
	 * @param len content length
	 * @return 
	 */
	public int getParams(byte[] content, int len) {

		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.getParams(uid, content, len);

		return retCode;
	}

	/**
	 * Get properties of the camera
	 * 
	 * @param content
	 * @param len
	 * @return
	 */
	public int getProperties(byte[] content, int len) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.getProperties(uid, content, len);

		return retCode;
	}

	/**
	 * Monitor the status of the camera
	 * 
	 * @param content
	 * @param len
	 * @return
	 */
	public int monitorStatus(byte[] content, int len) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.monitorStatus(uid, content, len);

		return retCode;
	}

	/**
	 * @return  0 is successful, ERROR_BAD_STATUS is failed
	 */
	public int snapShot() {
		int retCode = ERROR_OK;

		if (camera_status == CONNECTED && video_status == PLAYING) {
			// Nothing is captured here. The next video frame delivered to an attached surface is
			// saved as a PNG named from the current time.
			isSnapshoting = true;
		} else
			retCode = ERROR_BAD_STATUS;

		return retCode;
	}

	

	/**
	 * PTZ control 
	 * 
	 * @param cmd   
	 * @param value
	 * 
	 * @return
	 */
	public int ptzControl(int cmd, int value) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else{
			if(flipPTZ){
				// With flipPTZ set, commands 1 and 2 trade places, as do 4 and 5. All other
				// commands, and value, pass through unchanged.
				switch(cmd){
				case 1:
					cmd = 2;
					break;
				case 2:
					cmd = 1;
					break;
				case 4:
					cmd = 5;
					break;
				case 5:
					cmd = 4;
					break;
				default:
					break;
				}
			}
			retCode = CamLib.ptzControl(uid,  cmd,  value);
		}
		return retCode;
	}

	/**
	 * Open serial port to camera
	 * 
	 * @return
	 */
	public int openSerial() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.openSerial(uid);

		return retCode;
	}

	/**
	 * Close serial port to camera
	 * 
	 * @return
	 */
	public int closeSerial() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.closeSerial(uid);

		return retCode;
	}

	/**
	 * Write data to the serial port
	 * 
	 * @param content
	 * @param len
	 * @return
	 */
	public int serialWrite(byte[] content, int len) {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.serialWriteData(uid, content, len);

		return retCode;
	}

	/**
	 * Read data from the serial port
	 * 
	 * @return
	 */
	public int serialRead() {
		int retCode = ERROR_OK;

		if(camera_status != CONNECTED )
			retCode = ERROR_BAD_STATUS;
		else
			retCode = CamLib.serialReadData(uid);

		return retCode;
	}


	/**
	 * Set video performance.  Should be called after the VIDEO_STATUS_CHANGED message is received.
	 * 
	 * @param keyFrameOnly:     set to 1 specify that only key frame should be received, i.e. subsequent DELTA frame would not be received.
	 *                          set to 0 specify that key frames and delta frames would be received.
	 * @param maxFrameRate:     maximum frame rate. If subsequent frames are to be received faster than the specified rate, frames will
	 *                          be dropped or the incoming frame rate would be reduced to the specified rate. 0 will be ignored.
	 * @return
	 */
	public int setVideoPerformange(int keyFrameOnly, int maxFrameRate) {
		
		int retCode = ERROR_OK;

		if (camera_status != CONNECTED || video_status != PLAYING)
			retCode  = ERROR_BAD_STATUS;
		else
			retCode =  CamLib.setVideoPerformange(uid, keyFrameOnly, maxFrameRate);
				
		return retCode;
  }
	

	// ================Calback from core library===============================
	/**
	 * Calback for the status of connection
	 * 
	 * @param status 
	 * @param error
	 */
	public void cameraStatusChangedCallback(final int status, final int error) {
		System.out.println("cameraStatusChangedCallback is "+status+"error is "+ error);

		camera_status = status;

		msgSend(CAMERA_STATUS_CHANGED, status, error);

	}

	/**
	 * Callback from core library of video status
	 * 
	 * @param status Stopped or requesting or playing
	 * @param error Error code
	 */
	public void videoStatusChangedCallback(final int status, final int error) {
		System.out.println("videoStatusChangedCallback is "+status+"error is "+ error);

		// The listener runs before video_status is updated. Code inside cameraMsg that reads
		// video_status sees the previous value. Audio and speak callbacks follow the same order,
		// while cameraStatusChangedCallback updates first.
		msgSend(VIDEO_STATUS_CHANGED, status, error);

		video_status = status;
	}

	/**
	 * Callback from core library of audio status
	 * 
	 * @param status Stopped or requesting or playing
	 * @param error Error code
	 */
	public void audioStatusChangedCallback(final int status, final int error) {

		System.out.println("audioStatusChangedCallback is "+status+"error is "+ error);

		msgSend(AUDIO_STATUS_CHANGED, status, error);

		audio_status = status;
		if (status == STOP) {
			if (audioThread != null) {
				// Clears the queued audio and ends the play loop. join() then blocks this callback
				// until the track is released. Setting audioThread to null afterwards makes
				// audioDataCallback stop queueing.
				audioThread.deinit();
				try {
					audioThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				audioThread = null;
			}
		} else if (status == PLAYING) {
			// Thread creation happens only after the listener has been told. If init() fails,
			// audioThread stays null and incoming audio data is discarded.
			audioThread = new AudioThread();
			if (audioThread.init()) {
				audioThread.start();
			} else {
				audioThread = null;
			}
		}
	}

	/**
	 * Callback from core library of speak status
	 * 
	 * @param status Stopped or requesting or playing
	 * @param error Error code
	 */
	public void speakStatusChangedCallback(final int status, final int error) {
		System.out.println("speakStatusChangedCallback is "+status+"error is "+ error);
		msgSend(SPEAK_STATUS_CHANGED, status, error);

		speak_status = status;
		if (status == STOP) {
			if (speakThread != null) {
				speakThread.deinit();
				try {
					speakThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				speakThread = null;
			}
		} else if (status == PLAYING) {
			// If the microphone cannot be opened, speakThread stays null. speak_status remains
			// PLAYING as reported by the core library.
			speakThread = new SpeakThread();
			if (speakThread.init()) {
				speakThread.start();
			} else {
				speakThread = null;
			}
		}
	}

	/**
	 * Callback from core library of record result
	 * 
	 * @param result >0 successful, <=0 error
	 */
	public void recordResultCallback(final int result) {
		System.out.println("recordResultCallback -> " + result);

		// Any result > 0 counts as recording, while 0 and negatives stop it. The raw result is
		// forwarded as arg1.
		if (result > 0) {
			record_status = PLAYING;
		}else
			record_status = STOP;

		msgSend(RECORD_STATUS_CHANGE,result);
	}

	/**
	 * Result of set parameter
	 * 
	 * @param result
	 */
	public void setParamsResultCallback(final int result) {
		System.out.println("setParamsResultCallback -> " + result);

		msgSend(SET_PARAMETERS_RESULT, result);
	}

	/**
	 * Result of set PTZ control
	 * 
	 * @param result
	 */
	public void ptzControlResultCallback(final int result) {
		System.out.println("ptzControlResultCallback -> " + result);

		msgSend(PTZ_CONTROL_RESULT, result);
	}

	/**
	 * Result of monitor the status of camera
	 * 
	 * @param result
	 */
	public void monitorStatusResultCallback(final int result) {

		msgSend(MONITORED_STATUS_RESULT, result);

		System.out.println("monitorStatusResultCallback -> " + result);
	}

	/**
	 * Result of get parameter to camera
	 * 
	 * @param content 
	 * @param len
	 */
	public void getParamsResultCallback(byte[] content, int len) {
		System.out.println("getParamsResultCallback -> len= " + len);

		msgSend(GET_PARAMETERS_RESULT, len, content);
	}

	/**
	 * Result of get properties
	 * 
	 * @param content
	 * @param len
	 */
	public void getPropsResultCallback(byte[] content, int len) {
		msgSend(GET_PROPERTISE_RESULT, len, content);
	}

	
	/**
	 * Callback to show alarm, sound in room or alarm is triggered
	 * @param content "key=value" status text, "alarm" holds the alarm status
	 * @param len length of content
	 */
	public void monitoredStatusChangedCallback(byte[] content, int len) {

		System.out.println("monitoredStatusChangedCallback -> len=" + len);
		System.out.println("monitoredStatusChangedCallback -> len=" + new String(content));
		
		if(len > 0){

			HashMap<String, String> status = new HashMap<String, String>();
			// The whole content is split on '='. A pair is stored only when it contains exactly
			// one '='. "alarm=1" gives alarm_status 1, but several pairs, or none, leave
			// alarm_status unchanged.
			String[] stasFiles = new String(content).split("=");
			if(stasFiles.length == 2){
				status.put(stasFiles[0], stasFiles[1]);				
			}			
			
			String tmp = status.get("alarm");
			if(tmp != null)
				alarm_status =  Integer.valueOf(tmp);
		}
		
		// Sent even when len <= 0, carrying the alarm_status kept from the last successful parse.
		msgSend(MONITORED_STATUS_CHANGED, alarm_status,0);
	}

	public void serialCallback(int cmd, int len, byte[] data) {

		System.out.println("serialCallback ->cmd= " + cmd + "len =" + len);
		if (len > 0)
			System.out.println("serialCallback ->data= " + new String(data));
		// cmd is used directly as msg.what, so serial commands share the value space of the
		// message constants above.
		msgSend(cmd, len, data);
	}

	private boolean isSnapshoting = false;
	private int videoFrames = 0;

	/**
	 * Callback from core library of picture
	 * 
	 * @param dstWidth width of the picture data
	 * @param dstHeight height of the picture data
	 * @param width width of the source video
	 * @param height height of the source video
	 * @param data
	 */
	public void videoDataCallback(int dstWidth, int dstHeight, int width, int height,
			int[] data) {
		System.out.println("video height = "+height+"  width="+width);

		if (surface != null) {
			videoFrames++;
			// The source size is kept only for CamStatistic. It is passed there height first, then
			// width.
			if (srcWidth != width || srcHeight != height) {
				srcWidth = width;
				srcHeight = height;
			}
			// data must hold dstWidth × dstHeight ARGB pixels, for example 640 × 480 = 307200
			// ints.
			Bitmap tmp = Bitmap.createBitmap(data, dstWidth, dstHeight,
					Bitmap.Config.ARGB_8888);
			if(flipBitmap == false){
				if (tmp != null && surface != null)
					surface.setBitmap(tmp);
				// The snapshot request is consumed by the first frame that arrives while a surface
				// is attached. The saved picture is the same bitmap that is shown.
				if (isSnapshoting) {
					isSnapshoting = false;
					String picFile = CamUtils.curTimeToFileName(".png");
					CamUtils.savePicture(tmp, id, picFile);
				}
			}else{
				// With flipBitmap, the frame is copied through matrix, which SetFlip sets to a 180
				// degree rotation. The rotated copy is both shown and saved.
				Bitmap bitmap = Bitmap.createBitmap(tmp,0,0,dstWidth,dstHeight,matrix,false);
				if (bitmap != null && surface != null)
					surface.setBitmap(bitmap);
				if (isSnapshoting) {
					isSnapshoting = false;
					String picFile = CamUtils.curTimeToFileName(".png");
					CamUtils.savePicture(bitmap, id, picFile);
				}
			}
		}
	}

	/**
	 * send camera defined messages to message handler
	 * 
	 * @param what Camera defined messages
	 * @param len length of data
	 * @param obj data
	 */
	private void msgSend(int what, int len, byte[] obj) {
		// Byte payload shape: arg1 is the length and obj is the array. With no listener the
		// message is dropped.
		if(listener != null){
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = len;
			msg.obj = obj;
			listener.cameraMsg(msg);
		}
	}

	/**
	 * send camera defined messages to message handler
	 * 
	 * @param command Camera defined messages
	 * @param value1 status
	 * @param value2 Error code
	 */
	private void msgSend(int command, int value1, int value2) {
		// Status shape: arg1 is the status value and arg2 is the error code.
		if(listener != null){
			Message msg = new Message();
			msg.what = command;
			msg.arg1 = value1;
			msg.arg2 = value2;
			listener.cameraMsg(msg);
		}
	}

	/**
	 * send camera defined messages to message handler
	 * 
	 * @param what Camera defined messages
	 * @param err result
	 */
	private void msgSend(int what, int err) {
		// Result shape: only arg1 is set, and arg2 stays 0.
		if(listener != null){
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = err;
			listener.cameraMsg(msg);
		}
	}

	/**
	 * Callback from core library of audio data
	 * 
	 * @param sampleRate
	 * @param nchannels
	 * @param dat
	 * @param len
	 */
	public void audioDataCallback(int sampleRate, int nchannels, byte[] dat,
			int len) {
		if (audioThread != null) {
			try {
				// Waits at most 1 ms for room. When all 20 queue slots are full the chunk is
				// dropped, so this callback does not block for long. sampleRate, nchannels and len
				// are ignored: the whole array is queued and played as 8000 Hz mono 16-bit PCM.
				audioThread.audioData.offer(dat, 1, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void cameraStatisticCallback(int videoRxPackets, int videoRxBytes,
			int aRxTotalPackets, int aRxTotalBytes, int aTxTotalPackets,
			int aTxTotalBytes) {
		if (listener != null) {
			Message msg = new Message();
			CamStatistic camStatistic = new CamStatistic(srcHeight, srcWidth, videoFrames, videoRxPackets, videoRxBytes, aRxTotalPackets, aRxTotalBytes, aTxTotalPackets, aTxTotalBytes);
			msg.what = CAMERA_STATISTIC;
			msg.obj = camStatistic;
			listener.cameraMsg(msg);
			// The counter resets only when a listener received the statistic. Without a listener,
			// frames keep accumulating across intervals.
			videoFrames = 0;
		}
	}

	/**
	 * Callback of search result
	 * 
	 * @param cmd 0 camera added, 1 camera removed, 2 camera modified
	 * @param searchInfo
	 */
	public static synchronized void searchResultCallback(int cmd, CamSearchedInfo searchInfo) {

		switch(cmd){
			case 0:
				System.out.println("cam add "+ searchInfo);
				// searchInfo.id must not be null, or equals() throws here.
				for (CamSearchedInfo listedInfo : clsGlobal.camSearchList) {
					// Removing the entry with the same id before adding keeps one entry per id on
					// this path. Leaving the loop right after remove means the iterator is not
					// advanced past the removal.
					if(searchInfo.id.equals(listedInfo.id)){
						clsGlobal.camSearchList.remove(listedInfo);
						break;
					}
				}
				clsGlobal.camSearchList.add(searchInfo);
				break;
			case 1:
				System.out.println("cam del "+ searchInfo);
				// Removal relies on CamSearchedInfo.equals, not on matching id.
				clsGlobal.camSearchList.remove(searchInfo);
				break;
			case 2:
				System.out.println("cam modefy +"+ searchInfo);
				for (CamSearchedInfo listedInfo : clsGlobal.camSearchList) {
					if(searchInfo.id.equals(listedInfo.id)){

					}
				}
				break;
			default:
				break;
		}
	}

	// ///////////////////////Utility//////////////////////////
	private SpeakThread speakThread = null;
	private AudioThread audioThread = null;

	class AudioThread extends Thread {
		/**
		 * Fair queue of up to 20 audio chunks between the core callback and the play loop.
		 */
		ArrayBlockingQueue<byte[]> audioData = new ArrayBlockingQueue<byte[]>(
				20, true);
		private boolean isPlaying = false;
		private AudioTrack track;
		private final int TIMEOUT = 20; // milliseconds
		private final int SAMPLERATE = 8000;

		public boolean init() {
			try {
				// The track is fixed at 8000 Hz, mono, 16-bit with the minimum buffer. Audio from
				// the camera in another format is written unconverted.
				int minSize = AudioTrack.getMinBufferSize(SAMPLERATE,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minSize,
						AudioTrack.MODE_STREAM);
				track.play();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			isPlaying = true;
			// isPlaying is set only after play() succeeds. Any exception leaves the thread
			// unstarted and returns false.
			return true;
		}

		public void deinit() {
			audioData.clear();
			isPlaying = false;
		}

		@Override
		public void run() {

			while (isPlaying) {
				byte[] data = null;
				try {
					// The 20 ms timeout makes the loop re-check isPlaying at least that often, so
					// join() after deinit() returns within about one timeout plus one write.
					data = audioData.poll(TIMEOUT, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (data != null)
					track.write(data, 0, data.length);
			}
			// The track is stopped and released on this thread after the loop ends. That is why
			// the status callback joins the thread before dropping its reference.
			track.stop();
			track.release();
			track = null;
		}
	}

	class SpeakThread extends Thread {
		private byte[] buffer;
		public boolean isCapturing = false;
		private AudioRecord audioRecord = null;

		@Override
		public void run() {

			audioRecord.startRecording();

			// Each read blocks until the 640-byte buffer is filled. After deinit() the loop can
			// still finish one read and one send before it exits.
			while (isCapturing) {
				audioRecord.read(buffer, 0, buffer.length);// 读入数据
				CamLib.speak(uid, buffer);
			}
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}

		public void deinit() {
			isCapturing = false;
		}

		public boolean init() {
			int frequency = 8000;// 采样率
			int audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
			try {
				// 8000 samples/s × 80 / 1000 = 640 bytes per read. At 16-bit mono that is 320
				// samples, so each chunk passed to CamLib.speak covers 40 ms of audio.
				buffer = new byte[frequency * 80 / 1000];
				int channel_configuration = AudioFormat.CHANNEL_IN_MONO;// 单声道

				// The record buffer is twice the platform minimum, so the recorder has room while
				// the loop is busy in CamLib.speak between reads.
				int buffer_size = 2 * AudioRecord.getMinBufferSize(frequency,
						channel_configuration, audio_encoding);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequency, channel_configuration, audio_encoding,
						buffer_size);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			isCapturing = true;
			return true;
		}
	}
}
