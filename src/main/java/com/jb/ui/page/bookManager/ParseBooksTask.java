/*
 * Runs on a background thread and clears the parser cache of each BookRecord in the given list,
 * using its id and local path.
 */
package com.jb.ui.page.bookManager;

import com.jb.book.parse.BookParser;
import com.jb.data.BookRecord;

import java.util.ArrayList;

final class ParseBooksTask extends Thread {

	private Page_bookManager manager;

	private final ArrayList books;

	ParseBooksTask(Page_bookManager manager, ArrayList list) {
		this.manager = manager;
		this.books = list;
	}

	@Override
	public final void run() {
		for (int i = 0; i < books.size(); i++) {
			BookParser.clearCache(((BookRecord) books.get(i)).id,
					((BookRecord) books.get(i)).localPath);
		}
	}
}
