/*
 * Opens a book file as a plain, unbuffered file stream; the caller must close it.
 */
package com.jb.book.parse.cache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtils {

	static InputStream openStream(String path) throws IOException {
		return new FileInputStream(path);
	}
}
