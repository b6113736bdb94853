// Replacement for the zbar Java API (net.sourceforge.zbar): the served zbar AAR holds only native
// libraries built for Android, which can't load in the JVM that runs the app here. These classes
// decode with com.google.zxing:core instead.
package net.sourceforge.zbar;

/** A frame to scan. Only "Y800" (grey, one byte per pixel, row by row) is read. */
public class Image {
	final int width;
	final int height;
	byte[] data;

	/**
	 * Format is ignored, unlike zbar; data is always read grey.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	/** The first width * height bytes are the pixels; more bytes (e.g. NV21 chroma) are ignored. */
	public void setData(byte[] data) {
		this.data = data;
	}
}
