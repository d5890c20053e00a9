/*
 * Stand-in for the ZBar Android bindings (native JNI libraries that don't run here): a small
 * replacement that decodes with ZXing. Symbol is one decoded code.
 */
package net.sourceforge.zbar;

public class Symbol {
	/**
	 * The stub keeps only the decoded text, while ZBar's Symbol also reports type and position.
	 */
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
