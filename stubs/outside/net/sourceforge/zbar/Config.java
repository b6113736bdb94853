// Replacement for the zbar Java API (net.sourceforge.zbar): the served zbar AAR holds only native
// libraries built for Android, which can't load in the JVM that runs the app here. These classes
// decode with com.google.zxing:core instead.
package net.sourceforge.zbar;

/** Scanner settings ScanActivity sets. */
public class Config {
	/** Scan density along x (every n-th line). zxing has no such setting; it is accepted and not used. */
	public static final int X_DENSITY = 0x100;
	/** Scan density along y (every n-th column). Accepted and not used, as X_DENSITY. */
	public static final int Y_DENSITY = 0x101;
}
