/*
 * Stand-in for the ZBar Android bindings (native JNI libraries that don't run here): a small
 * replacement that decodes with ZXing. Image is one frame: its size, format and bytes.
 */
package net.sourceforge.zbar;

public class Image {
	int width;
	int height;
	String format;
	byte[] data;

	/** @param format "Y800" or "GREY": one luma byte a pixel, row by row (the Y plane of NV21) */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
