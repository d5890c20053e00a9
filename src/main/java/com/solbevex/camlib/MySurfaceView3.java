/*
 * Draws each incoming frame straight onto the SurfaceView's own surface, outside the normal view
 * drawing pass, and keeps the last frame in a public field.
 */
package com.solbevex.camlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the video of an Ipcamera is drawn on. setBitmap is called on the core library's thread
 * for every frame; the frame is scaled to fill the surface.
 */
public class MySurfaceView3 extends SurfaceView {

	public Bitmap bitmap; //last frame shown
	private Rect rcDst = new Rect();

	public MySurfaceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bmp) {
		// The frame is stored before the checks, so the field holds the latest frame even when the
		// surface cannot draw yet.
		bitmap = bmp;
		SurfaceHolder holder = getHolder();
		if (bmp == null || holder == null || getWidth() == 0 || getHeight() == 0)
			return;
		Canvas canvas = null;
		try {
			// lockCanvas can return null while the surface does not exist, and unlocking happens
			// only after a successful lock.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				rcDst.set(0, 0, getWidth(), getHeight());
				// A null source rect uses the whole bitmap, stretched to the view without keeping
				// its aspect ratio.
				canvas.drawBitmap(bmp, null, rcDst, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}
}
