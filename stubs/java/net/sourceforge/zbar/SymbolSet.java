/*
 * Stand-in for the ZBar Android bindings (native JNI libraries that don't run here): a small
 * replacement that decodes with ZXing. SymbolSet is the codes found in one image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
	final List<Symbol> symbols = new ArrayList<Symbol>();

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
