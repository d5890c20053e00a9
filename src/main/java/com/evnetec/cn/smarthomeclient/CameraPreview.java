/*
 * A view that ties the preview of a camera the fragment opened to its surface through its own
 * holder callbacks. Each time the surface appears or changes size, the preview is attached,
 * rotated, fed to the scanner and asked to focus.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the phone camera's preview for frg_barcode_scanner and starts it once the surface is
 * ready, handing every frame to the scanner's preview callback. The fragment owns the camera and
 * releases it, so nothing is done to the camera when the surface goes away.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		// Registering this view on its own holder is what makes surfaceCreated and surfaceChanged
		// run; without it the preview never starts.
		mHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// surfaceChanged can arrive before a surface exists or with no camera; both cases return
		// without touching the camera.
		if (holder.getSurface() == null || mCamera == null)
			return;
		// A size change restarts the preview on the new surface.
		try {
			// The preview may not be running yet, so any error from stopping it is ignored and the
			// restart below still happens.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		startPreview(holder);
	}

	void startPreview(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			// The screen is portrait, the camera sensor landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Focus is asked for once each time the preview starts.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// Any failure in these steps is only logged, so the view stays on screen with no
			// preview.
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}
}
