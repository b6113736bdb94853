// Replacement for the zbar Java API (net.sourceforge.zbar): the served zbar AAR holds only native
// libraries built for Android, which can't load in the JVM that runs the app here. These classes
// decode with com.google.zxing:core instead.
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/** The codes found by the last scan. */
public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
