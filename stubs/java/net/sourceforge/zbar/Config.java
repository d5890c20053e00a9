/*
 * Stand-in for the ZBar Android bindings (native JNI libraries that don't run here): a small
 * replacement that decodes with ZXing. Config holds the setting names ImageScanner takes.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
