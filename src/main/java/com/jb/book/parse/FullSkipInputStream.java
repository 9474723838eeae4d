/*
 * Wraps a stream so that skip keeps calling the underlying skip until the requested count is
 * reached or a call skips nothing, and returns the total skipped.
 */
package com.jb.book.parse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullSkipInputStream extends FilterInputStream{

	public FullSkipInputStream(InputStream in) {
		super(in);
	}
	@Override
	public final long skip(long byteCount) throws IOException {
		long skipped = 0;
		while(skipped < byteCount){
			long count = in.skip(byteCount - skipped);
			if(count == 0){
				break;
			}
			skipped += count;
		}
		return skipped;
	}

}
