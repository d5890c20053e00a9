/*
 * Stand-in for the solbevex IP-camera core (a native P2P library that can't be had): the static
 * calls Ipcamera makes, with no network. It plays a small LAN of cameras (lanCameras): a search
 * reports each of them, only they connect, and a connected camera streams generated video (colour
 * bars with a marker that pan/tilt moves) and a 1 kHz tone sampled at 8 kHz as audio. Every result
 * comes back through the Ipcamera callbacks on one worker thread, as the core does.
 */
package com.solbevex.camlib;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CamLib {

	/** The cameras on the stand-in LAN, by id */
	private static final List<CamSearchedInfo> lanCameras = new CopyOnWriteArrayList<CamSearchedInfo>();
	static {
		addLanCamera("RCAM000001", "127.0.0.1");
		addLanCamera("RCAM000002", "127.0.0.1");
	}

	private static void addLanCamera(String id, String ip) {
		CamSearchedInfo info = new CamSearchedInfo();
		info.id = id;
		info.currect_ip = ip;
		lanCameras.add(info);
	}

	private final static int FRAME_RATE = 5; // of the generated video

	// Stream sizes, as the camera screen picks them: 0 256x144, 1 384x216, 2 640x360, 3 1280x720
	private final static int[][] STREAM_SIZE = { { 256, 144 }, { 384, 216 }, { 640, 360 }, { 1280, 720 } };
	private final static int AUDIO_CHUNK = 640; // 40 ms of 8 kHz mono 16-bit

	private static ScheduledExecutorService worker;
	private static boolean inited = false;
	private static boolean searching = false;
	private static int nextUid = 1;
	private static HashMap<Integer, Cam> cams = new HashMap<Integer, Cam>();

	/** What the core keeps for one camera */
	private static class Cam {
		Ipcamera owner;
		boolean connected;
		int width, height, frames;
		int pan, tilt, ptzCmd; // marker position and the move in progress
		long phase; // tone phase
		ScheduledFuture<?> video, audio;
	}

	public static synchronized int initIpcamLib(Integer x, Integer y, String key, String server, int port, int timeout) {
		if (worker == null) {
			worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "CamLib");
					t.setDaemon(true);
					return t;
				}
			});
		}
		inited = true;
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int deinitIpcamLib() {
		for (Cam c : cams.values())
			stopStreams(c);
		cams.clear();
		searching = false;
		inited = false;
		return Ipcamera.ERROR_OK;
	}

	// ======================= search =======================

	public static synchronized int startSearchCam() {
		if (!inited)
			return Ipcamera.ERROR_BAD_STATUS;
		if (searching)
			return Ipcamera.ERROR_DOUBLE_REQUEST;
		searching = true;
		for (final CamSearchedInfo lan : lanCameras) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					if (!searching)
						return;
					CamSearchedInfo info = new CamSearchedInfo();
					info.id = lan.id;
					info.currect_ip = lan.currect_ip;
					Ipcamera.searchResultCallback(0, info);
				}
			});
		}
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int stopSearchCam() {
		if (!searching)
			return Ipcamera.ERROR_BAD_STATUS;
		searching = false;
		return Ipcamera.ERROR_OK;
	}

	// ======================= connection =======================

	public static synchronized int newCamera(Ipcamera cam) {
		if (!inited || cam == null)
			return 0;
		Cam c = new Cam();
		c.owner = cam;
		cams.put(nextUid, c);
		return nextUid++;
	}

	public static synchronized int setCamLan(int uid, int lan, String host, int port) {
		return cams.containsKey(uid) ? Ipcamera.ERROR_OK : Ipcamera.ERROR_BAD_ID;
	}

	/**
	 * Reports CONNCTING, then CONNECTED when the id is on the LAN, else CONFAIL with
	 * ERROR_CONN_FAILED.
	 */
	public static synchronized int connectCamera(int uid, int reconnectable, int interval) {
		final Cam c = cams.get(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_ID;
		if (c.connected)
			return Ipcamera.ERROR_BAD_STATUS;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.cameraStatusChangedCallback(Ipcamera.CONNCTING, Ipcamera.ERROR_OK);
				boolean found = false;
				for (CamSearchedInfo lan : lanCameras)
					if (lan.id.equalsIgnoreCase(c.owner.id))
						found = true;
				synchronized (CamLib.class) {
					c.connected = found;
				}
				if (found)
					c.owner.cameraStatusChangedCallback(Ipcamera.CONNECTED, Ipcamera.ERROR_OK);
				else
					c.owner.cameraStatusChangedCallback(Ipcamera.CONFAIL, Ipcamera.ERROR_CONN_FAILED);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	/** Ends the link; Ipcamera sets its own status, so no report follows */
	public static synchronized int disconnectCamera(int uid) {
		Cam c = cams.get(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_ID;
		stopStreams(c);
		c.connected = false;
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int deleteCamera(int uid) {
		Cam c = cams.remove(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_ID;
		stopStreams(c);
		return Ipcamera.ERROR_OK;
	}

	private static void stopStreams(Cam c) {
		if (c.video != null)
			c.video.cancel(false);
		if (c.audio != null)
			c.audio.cancel(false);
		c.video = c.audio = null;
	}

	private static Cam connected(int uid) {
		Cam c = cams.get(uid);
		return (c != null && c.connected) ? c : null;
	}

	// ======================= video =======================

	public static synchronized int playVideo(int uid, int stream) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		if (stream < 0 || stream >= STREAM_SIZE.length)
			return Ipcamera.ERROR_BAD_PARAM;
		if (c.video != null)
			return Ipcamera.ERROR_DOUBLE_REQUEST;
		c.width = STREAM_SIZE[stream][0];
		c.height = STREAM_SIZE[stream][1];
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.videoStatusChangedCallback(Ipcamera.PLAYING, Ipcamera.ERROR_OK);
			}
		});
		c.video = worker.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				int w, h;
				synchronized (CamLib.class) {
					w = c.width;
					h = c.height;
					movePtz(c);
					c.frames++;
				}
				c.owner.videoDataCallback(w, h, w, h, frame(w, h, c.pan, c.tilt, c.frames));
			}
		}, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int stopVideo(int uid) {
		final Cam c = connected(uid);
		if (c == null || c.video == null)
			return Ipcamera.ERROR_BAD_STATUS;
		c.video.cancel(false);
		c.video = null;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.videoStatusChangedCallback(Ipcamera.STOP, Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	/**
	 * Colour bars, eight across, with a white square whose place follows pan and tilt and a black
	 * line that moves down one row per frame.
	 */
	static int[] frame(int w, int h, int pan, int tilt, int n) {
		final int[] bars = { 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF, 0xFFFF0000, 0xFF0000FF,
				0xFF000000 };
		int[] argb = new int[w * h];
		int line = n % h;
		int size = h / 8;
		int mx = Math.floorMod(w / 2 + pan * size / 2, w), my = Math.floorMod(h / 2 + tilt * size / 2, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = bars[x * bars.length / w];
				if (y == line)
					p = 0xFF000000;
				if (Math.abs(x - mx) < size / 2 && Math.abs(y - my) < size / 2)
					p = 0xFFFFFFFF;
				argb[y * w + x] = p;
			}
		}
		return argb;
	}

	// ======================= pan / tilt =======================

	/** cmd 1 up, 2 down, 4 left, 5 right; 0 and 3 stop the move */
	public static synchronized int ptzControl(int uid, int cmd, int value) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		if (cmd < 0 || cmd > 5)
			return Ipcamera.ERROR_BAD_PARAM;
		c.ptzCmd = cmd;
		System.out.println("[camlib] " + c.owner.id + " ptzControl " + cmd);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.ptzControlResultCallback(Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	private static void movePtz(Cam c) {
		switch (c.ptzCmd) {
		case 1:
			c.tilt--;
			break;
		case 2:
			c.tilt++;
			break;
		case 4:
			c.pan--;
			break;
		case 5:
			c.pan++;
			break;
		}
	}

	// ======================= audio =======================

	/** Streams a 1 kHz tone as 8 kHz mono 16-bit PCM in 640-byte chunks */
	public static synchronized int playAudio(int uid, int buffer_ms) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		if (c.audio != null)
			return Ipcamera.ERROR_DOUBLE_REQUEST;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.audioStatusChangedCallback(Ipcamera.PLAYING, Ipcamera.ERROR_OK);
			}
		});
		c.audio = worker.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				byte[] pcm = new byte[AUDIO_CHUNK];
				for (int i = 0; i < AUDIO_CHUNK / 2; i++, c.phase++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * c.phase / 8000));
					pcm[2 * i] = (byte) s;
					pcm[2 * i + 1] = (byte) (s >> 8);
				}
				c.owner.audioDataCallback(8000, 1, pcm, pcm.length);
			}
		}, 0, 40, TimeUnit.MILLISECONDS);
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int stopAudio(int uid) {
		final Cam c = connected(uid);
		if (c == null || c.audio == null)
			return Ipcamera.ERROR_BAD_STATUS;
		c.audio.cancel(false);
		c.audio = null;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.audioStatusChangedCallback(Ipcamera.STOP, Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int startSpeak(int uid, int buffer_ms) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.speakStatusChangedCallback(Ipcamera.PLAYING, Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	public static synchronized int stopSpeak(int uid) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.speakStatusChangedCallback(Ipcamera.STOP, Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	/** The camera's speaker: takes what it is sent */
	public static synchronized int speak(int uid, byte[] pcm) {
		return connected(uid) == null || pcm == null ? Ipcamera.ERROR_BAD_STATUS : Ipcamera.ERROR_OK;
	}

	// ======================= parameters =======================

	/** The camera takes the parameter text it is sent */
	public static synchronized int setParams(int uid, byte[] content, int len) {
		final Cam c = connected(uid);
		if (c == null)
			return Ipcamera.ERROR_BAD_STATUS;
		if (content == null || len < 0 || len > content.length)
			return Ipcamera.ERROR_BAD_PARAM;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				c.owner.setParamsResultCallback(Ipcamera.ERROR_OK);
			}
		});
		return Ipcamera.ERROR_OK;
	}

	// ======================= not on the stand-in camera =======================

	/** No recorder, serial port, resolution, performance, audio buffer, parameter, property or alarm reads */
	public static int alterResolution(int uid, int width, int height) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int setVideoPerformange(int uid, int keyFrameOnly, int maxFrameRate) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int setAudioBuffer(int uid, int buffer_ms) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int getParams(int uid, byte[] content, int len) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int getProperties(int uid, byte[] content, int len) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int monitorStatus(int uid, byte[] content, int len) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int startRecord(int uid, int stream, int format, String filename) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int stopRecord(int uid, int taskid) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int openSerial(int uid) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int closeSerial(int uid) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int serialWriteData(int uid, byte[] content, int len) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}

	public static int serialReadData(int uid) {
		return Ipcamera.ERROR_NO_IMPLEMENT;
	}
}
