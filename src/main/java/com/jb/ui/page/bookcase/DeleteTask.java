/*
 * Background thread that clears the parser cache of one deleted book by its id and local path,
 * which keeps the disk work off the caller's thread.
 */
package com.jb.ui.page.bookcase;

import com.jb.book.parse.BookParser;
import com.jb.data.BookRecord;

/**
 * 删除书籍后清除其缓存和封面
 */
final class DeleteTask extends Thread {
	private Page_bookcase owner;
	private final BookRecord book;

	DeleteTask(Page_bookcase owner, BookRecord book) {
		this.owner = owner;
		this.book = book;
	}

	@Override
	public final void run() {
		BookParser.clearCache(book.id, book.localPath);
	}
}
