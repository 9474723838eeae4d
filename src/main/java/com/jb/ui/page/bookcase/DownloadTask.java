/*
 * Starts or resumes one book download and registers the book in Page_bookcase.groupedBooks while
 * it runs. The request is built from the book's fields before title is overwritten with the
 * temporary file path, and a failure undoes the registration.
 */
package com.jb.ui.page.bookcase;

import com.jb.data.BookRecord;
import com.jb.download.DownloadRequest;
import com.jb.gobook.GOBook;

import java.io.File;

/**
 * 在线书籍的下载线程。下载写入 dir 下的 "<书名>.epub.td"，进度和结果交给 BookActionListener。
 */
final class DownloadTask implements Runnable {
	private Page_bookcase owner;
	private final BookRecord book;
	private File dir;

	DownloadTask(Page_bookcase owner, BookRecord book, File dir) {
		this.owner = owner;
		this.book = book;
		this.dir = dir;
	}

	@Override
	public final void run() {
		try {
			// localPath holds the address, title the temp file of an earlier stop and width the
			// bytes already fetched.
			DownloadRequest request = new DownloadRequest(book.localPath, dir, book.path, book.title, book.width, 0);
			book.reader = new com.jb.download.DownloadTask(request);
			Page_bookcase.groupedBooks.add(book);
			// This runs after the request is built, so the request still gets the old title; from
			// here on title names the ".epub.td" file, e.g. dir "/books" and path "Tom" give
			// "/books/Tom.epub.td".
			book.title = new File(dir, book.path + ".epub.td").getPath();
			book.progressMax = book.reader.getContentLength();
			book.reader.download(new BookActionListener(owner, book));
		} catch (Exception e) {
			// No connection: the book goes back to its paused state and a toast tells why.
			book.hidden = false;
			book.height = 0;
			// This undoes the add above, so a failed start leaves groupedBooks as it was before.
			Page_bookcase.groupedBooks.remove(book);
			GOBook.mainScreen.sendMessageId(8);
			GOBook.mainScreen.sendMessageId(40);
		}
	}
}
