package com.alneto.android.webshop.helper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream whose skip() skips all the bytes asked for unless the stream ends. A network stream
 * may skip fewer bytes (even none) before its end, which BitmapFactory.decodeStream takes for the
 * end of the data.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0L;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0L) {
				// skip gave nothing: read one byte to tell a slow stream from its end
				if (read() < 0) {
					break;
				}
				step = 1L;
			}
			skipped += step;
		}
		return skipped;
	}
}
