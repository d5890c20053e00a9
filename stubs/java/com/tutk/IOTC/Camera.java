/*
 * Stand-in for the TUTK IOTC SDK (a device SDK that can't be had): Camera, with no network. It
 * plays a small LAN of P2P cameras (lanCameras, all with password lanPassword): SearchLAN reports
 * them, only they connect, and a started channel shows generated frames (colour bars with a marker
 * that the PTZ command moves, turned by the video-mode request). Session reports (1 connecting,
 * 2 connected, 4 unknown device, 5 wrong password) and frames go to the registered listeners on
 * one SDK thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Camera {

	/** UIDs of the cameras on the stand-in LAN */
	private static final List<String> lanCameras = new CopyOnWriteArrayList<String>(
			Arrays.asList("SHCTUTK0000000000001", "SHCTUTK0000000000002"));
	/** Password every stand-in camera accepts */
	private static final String lanPassword = "admin";

	private static final int WIDTH = 640, HEIGHT = 360, FRAME_MS = 200;

	private static int initCount = 0;
	private static final ScheduledExecutorService sdk = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "IOTC");
					t.setDaemon(true);
					return t;
				}
			});

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private boolean session, channel;
	private int videoMode, pan, tilt, frames;
	private ScheduledFuture<?> show;
	private volatile Bitmap lastFrame;

	/**
	 * This always returns 0 and only counts calls, whereas the SDK's init starts the IOTC and AV
	 * modules and can return a negative error.
	 */
	public static synchronized int init() {
		initCount++;
		return 0;
	}

	public static synchronized int uninit() {
		if (initCount > 0)
			initCount--;
		return 0;
	}

	/** @return the cameras on the LAN, or null before init() */
	public static synchronized st_LanSearchInfo[] SearchLAN() {
		if (initCount == 0)
			return null;
		st_LanSearchInfo[] result = new st_LanSearchInfo[lanCameras.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new st_LanSearchInfo();
			result[i].UID = lanCameras.get(i).getBytes();
		}
		return result;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	/** Opens the session: connecting, then connected or unknown device */
	public void connect(final String uid) {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				sessionInfo(1);
				session = lanCameras.contains(uid);
				sessionInfo(session ? 2 : 4);
			}
		});
	}

	/** Opens an AV channel on the session; a wrong password is reported for the session */
	public void start(final int avChannel, String viewAccount, final String viewPassword) {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				if (!session)
					return;
				if (!lanPassword.equals(viewPassword)) {
					sessionInfo(5);
					return;
				}
				channel = true;
			}
		});
	}

	public void startShow(final int avChannel, boolean avNoClearBuf) {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				if (!channel || show != null)
					return;
				show = sdk.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = Bitmap.createBitmap(frame(), WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
						lastFrame = bmp;
						frames++;
						for (IRegisterIOTCListener l : listeners)
							l.receiveFrameData(Camera.this, avChannel, bmp);
					}
				}, 0, FRAME_MS, TimeUnit.MILLISECONDS);
			}
		});
	}

	public void stopShow(int avChannel) {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				if (show != null)
					show.cancel(false);
				show = null;
			}
		});
	}

	/** Audio from the camera: the stand-in camera has no microphone, so there is nothing to play */
	public void startListening(int avChannel) {
	}

	public void stopListening(int avChannel) {
	}

	public void stop(int avChannel) {
		stopShow(avChannel);
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				channel = false;
			}
		});
	}

	public void disconnect() {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				if (show != null)
					show.cancel(false);
				show = null;
				channel = session = false;
			}
		});
	}

	/** The camera acts on the video-mode (880) and PTZ requests */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		sdk.execute(new Runnable() {
			@Override
			public void run() {
				if (!session)
					return;
				if (type == 880 && data.length >= 5) {
					videoMode = data[4];
				} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND && data.length >= 1) {
					System.out.println("[iotc] PTZ command 0x" + Integer.toHexString(type) + " direction " + data[0]);
					switch (data[0]) {
					case AVIOCTRLDEFs.AVIOCTRL_PTZ_UP:
						tilt--;
						break;
					case AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN:
						tilt++;
						break;
					case AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT:
						pan--;
						break;
					case AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT:
						pan++;
						break;
					}
				}
			}
		});
	}

	/** @return the last frame shown on the channel, or null when none was */
	public Bitmap Snapshot(int avChannel) {
		Bitmap bmp = lastFrame;
		return bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, false);
	}

	private void sessionInfo(int state) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveSessionInfo(this, state);
	}

	/**
	 * Eight colour bars with a white square placed by pan and tilt; video mode 1 flips it upside
	 * down, 2 mirrors it, 3 does both.
	 */
	private int[] frame() {
		final int[] bars = { 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF, 0xFFFF0000, 0xFF0000FF,
				0xFF000000 };
		int[] argb = new int[WIDTH * HEIGHT];
		int size = HEIGHT / 8;
		int mx = Math.floorMod(WIDTH / 2 + pan * size, WIDTH), my = Math.floorMod(HEIGHT / 2 + tilt * size, HEIGHT);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int p = bars[x * bars.length / WIDTH];
				if (Math.abs(x - mx) < size / 2 && Math.abs(y - my) < size / 2)
					p = 0xFFFFFFFF;
				int dx = (videoMode & 2) != 0 ? WIDTH - 1 - x : x;
				int dy = (videoMode & 1) != 0 ? HEIGHT - 1 - y : y;
				argb[dy * WIDTH + dx] = p;
			}
		}
		return argb;
	}
}
