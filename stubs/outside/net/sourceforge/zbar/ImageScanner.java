// Replacement for the zbar Java API (net.sourceforge.zbar): the served zbar AAR holds only native
// libraries built for Android, which can't load in the JVM that runs the app here. These classes
// decode with com.google.zxing:core instead.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

/** Decodes a Y800 frame with zxing's MultiFormatReader (all formats it knows). */
public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/** Accepted for every setting; the ones ScanActivity sets (densities) have no zxing counterpart. */
	public void setConfig(int symbol, int config, int value) {
	}

	/** Returns the number of codes found, 0 when none. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		try {
			// Only one code per frame is decoded, while zbar's scanImage reports every symbol
			// found in the image.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			found.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			// no code in this frame
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
