/*
 * Background thread whose only work is clearing all book parser caches.
 */
package com.jb.gobook;

import com.jb.book.parse.BookParser;

final class GOBookParseThread extends Thread {

	private GOBook book;

	GOBookParseThread(final GOBook gobook) {
		super();
		this.book = gobook;
	}

	public final void run() {
		BookParser.clearAllCache();
	}
}
