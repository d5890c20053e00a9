/*
 * Names and writes snapshot PNG files. curTimeToFileName supplies the name, and savePicture
 * prefixes it with the camera id and writes the bitmap.
 */
package com.solbevex.camlib;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for snapshots. Pictures go straight into the folder frg_gallery lists, with no
 * subfolder, because the gallery rebuilds each path from that folder and the bare file name.
 */
public class CamUtils {

	private final static String SNAPSHOT_DIR = "sdcard/SmartHomeSnapshot";

	/**
	 * @param ext extension with its dot, e.g. ".png"
	 * @return a name made from the current time down to the millisecond
	 */
	public static String curTimeToFileName(String ext) {
		// Locale.US keeps the digits ASCII. Two calls in the same millisecond return the same
		// name, so a second savePicture with that name would overwrite the first file.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
	}

	/**
	 * Saves bmp as a PNG named cameraId_fileName in the snapshot folder.
	 * 
	 * @return true when the file was written
	 */
	public static boolean savePicture(Bitmap bmp, String cameraId, String fileName) {
		if (bmp == null)
			return false;
		File dir = new File(SNAPSHOT_DIR);
		if (!dir.exists())
			dir.mkdirs();
		// A null or empty id leaves the name bare; "cam1" with "x.png" gives "cam1_x.png".
		String name = (cameraId == null || cameraId.equals("")) ? fileName : cameraId + "_" + fileName;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, name));
			// The result is compress's own success flag, and the finally block closes the stream
			// on every path.
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
