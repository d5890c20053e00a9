/*
 * Scans a barcode from the live camera preview and hands its text back to the device menu.
 * onCreateView opens the camera, sets up a ZBar ImageScanner and adds a CameraPreview wired to
 * previewCb and autoFocusCB. Each preview frame is scanned, and the first decoded symbol stops the
 * preview and calls GoBack with the result. Focus is kept up by a loop: each autofocus completion
 * posts doAutoFocus one second later, and it focuses again while previewing is true. The
 * previewing and barcodeScanned flags are shared by the callbacks, the scan button and the
 * lifecycle methods. They decide whether to focus, reopen the camera or restart scanning.
 */
package com.evnetec.cn.smarthomeclient;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class frg_barcode_scanner extends clsMyFragment {
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	TextView scanText;
	Button scanButton;

	ImageScanner scanner;

	/**
	 * Set once a symbol is read. Only then does the scan button restart scanning.
	 */
	private boolean barcodeScanned = false;
	/**
	 * True while frames should be scanned and focus kept going. releaseCamera and a successful
	 * scan clear it.
	 */
	private boolean previewing = true;

	static {
		// The library is loaded once, when the class is first used, before any ImageScanner is
		// made.
		System.loadLibrary("iconv");
	}

	public frg_barcode_scanner() {

	}

	@Override
	public void onDestroyView() {
		// The camera is released when the view goes, as well as on pause.
		releaseCamera();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_barcode_scanner, container,
				false);

		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// The scan density is set to 3 on both axes, the same for x and y.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(clsGlobal.actMain, mCamera, previewCb,
				autoFocusCB);
		FrameLayout preview = (FrameLayout) Parent
				.findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = (TextView) Parent.findViewById(R.id.scanText);

		scanButton = (Button) Parent.findViewById(R.id.ScanButton);

		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Presses do nothing until a scan has succeeded. The press restores the preview
				// callback that previewCb removed, restarts the preview and starts the focus loop
				// again.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});

		return Parent;

	}

	/**
	 * The camera is freed while the app is away, so that other apps can open it, and taken back
	 * with a new preview, which starts the refocus loop again, when it returns.
	 */
	public void onPause() {
		super.onPause();
		// Pending refocus calls are dropped before release, so none reaches a released camera.
		autoFocusHandler.removeCallbacks(doAutoFocus);
		releaseCamera();
	}

	public void onResume() {
		super.onResume();
		// The camera is reopened only after a release has left previewing false and mCamera null.
		// For example, onPause runs releaseCamera, which sets both, so the next onResume takes
		// this branch.
		if (!previewing && mCamera == null) {
			mCamera = getCameraInstance();
			previewing = true;
			// The old preview is swapped for a new one in the same FrameLayout because it still
			// refers to the released camera.
			FrameLayout preview = (FrameLayout) mPreview.getParent();
			preview.removeView(mPreview);
			mPreview = new CameraPreview(clsGlobal.actMain, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
		}
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Any exception from Camera.open, for example while another app holds the camera, is
			// swallowed and null is returned.
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// previewing is cleared first so doAutoFocus stops asking for focus.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Stays empty until a symbol is read. GoBack passes CameraUid only when it is not empty.
	 */
	String	ResultScan = "";
	
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// The raw frame is wrapped at the camera's current preview size so the scanner reads
			// it as a Y800 image.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// On a non-zero result the callback and preview are stopped first, so no more frames
			// are scanned while leaving.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					ResultScan = sym.getData();
					// The text is cut at the first tab only when that tab comes after the first
					// character. For example, "ABC123\tx" gives "ABC123", while a tab at index 0
					// leaves the text whole.
					if(ResultScan.indexOf("\t") > 0) ResultScan = ResultScan.substring(0,ResultScan.indexOf("\t"));
					barcodeScanned = true;
					
					GoBack();
					break; // the first symbol goes back, once
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Every completion, whether focus succeeded or not, schedules the next attempt one
			// second later on the handler that onPause clears.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	
	
	/***************************************************************************************
	 * METHODE : OnActionBarBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the Device Menu
	 * *************************************************************************************/
	public void OnActionBarBack(){
		GoBack();
	}
	
	/***************************************************************************************
	 * METHODE : GoBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the Device Menu, Add Device
	 * *************************************************************************************/
	void GoBack(){
		clsMyFragment f = new frg_menu_device();
		// The caller's arguments are carried on, and a flag marks that the menu is entered from
		// the scanner.
		f.bunArgs = new Bundle(bunArgs); //copy the properties to next fragmet
		f.bunArgs.putBoolean("frg_barcode_scanner", true);
		if(!ResultScan.equals(""))f.bunArgs.putString("CameraUid", ResultScan);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
