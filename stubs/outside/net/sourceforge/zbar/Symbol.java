// Replacement for the zbar Java API (net.sourceforge.zbar): the served zbar AAR holds only native
// libraries built for Android, which can't load in the JVM that runs the app here. These classes
// decode with com.google.zxing:core instead.
package net.sourceforge.zbar;

/** One decoded code. */
public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	/** The decoded text. */
	public String getData() {
		return data;
	}
}
