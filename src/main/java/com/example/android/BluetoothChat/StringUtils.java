/*
 * Converts between hex text and byte arrays and computes an XOR check byte, all written as
 * lower-case two-digit hex.
 */
package com.example.android.BluetoothChat;

/**
 * Hex helpers for the frames sent to and read from the Bluetooth scale.
 */
public class StringUtils {

	/** "FE0101" (either case) to { 0xFE, 0x01, 0x01 } */
	public static byte[] hexStringToByteArray(String s) {
		// Two hex digits make one byte, so an odd trailing digit is dropped: "FE0" gives { 0xFE }.
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/** Block check character: the XOR of all bytes, as two hex digits */
	public static String getBCC(byte[] data) {
		int bcc = 0;
		for (byte b : data) {
			// Masking keeps each byte in 0..255 so the result stays two digits: { 0xFE, 0x01, 0x01
			// } gives fe.
			bcc ^= b & 0xFF;
		}
		return String.format("%02x", bcc);
	}

	/** Two lower-case hex digits a byte, no separator */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Parses hex of any length, not just one byte: "fe" gives 254, and non-hex text throws
	 * NumberFormatException.
	 */
	public static int hexToTen(String hex) {
		return Integer.parseInt(hex, 16);
	}
}
