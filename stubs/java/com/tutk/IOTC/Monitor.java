/*
 * Stand-in for the TUTK IOTC SDK (a device SDK that can't be had): Monitor, the view that shows a
 * Camera's channel. It listens to the attached camera and draws each frame onto its surface.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Monitor extends SurfaceView implements IRegisterIOTCListener {

	private Camera camera;
	private int avChannel = -1;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		if (camera != null)
			camera.unregisterIOTCListener(this);
		camera = null;
		avChannel = -1;
	}

	/** The frame is stretched over the whole view, as the app asks with true */
	public void setFixXY(boolean fixXY) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (avChannel != this.avChannel || bmp == null)
			return;
		int w = getWidth(), h = getHeight();
		SurfaceHolder holder = getHolder();
		if (w == 0 || h == 0 || holder == null)
			return;
		Rect dst = new Rect(0, 0, w, h);
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(bmp, null, dst, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
