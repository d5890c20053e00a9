/*
 * Widens bytes to unsigned ints in a fixed-size array, filling short or null input with zeros.
 */
package com.ralreria.btdg.tools;

/**
 * 
 * @类功能说明：字节转换
 */
public class CodeFormat {

	/**
	 * 取前 n 个字节，转为 0-255 的无符号整数；不足 n 个时补 0
	 */
	public static int[] bytesToHexStringTwo(byte[] src, int n) {
		int[] f = new int[n];
		for (int i = 0; i < n && src != null && i < src.length; i++) {
			f[i] = src[i] & 0xFF;
		}
		return f;
	}
}
