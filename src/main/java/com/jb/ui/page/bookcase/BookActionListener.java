/*
 * Download callback for one bookcase entry: progress totals are stored on the book and announced
 * to the main screen. A finished download is renamed to its final path and recorded in the
 * database. A stopped one has its reached total saved.
 */
package com.jb.ui.page.bookcase;

import com.jb.download.DownloadListener;
import com.jb.book.parse.BookParser;
import com.jb.book.parse.ImageCache;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;

import java.io.File;

/**
 * 下载书籍监听器
 */
final class BookActionListener implements DownloadListener {
    private final BookRecord book;
    private Page_bookcase owner;

    BookActionListener(Page_bookcase book_case, BookRecord b) {
    	owner = book_case;
        book = b;
    }

    /**
     * 持续下载的进度条
     *
     * @param total
     *            int
     */
    @Override
    public final void onProgress(final int total) {
        // While downloading, the width field (rd_chapterId) holds the progress total.
        book.width = total;
        GOBook.mainScreen.sendMessageId(8);
    }

    /**
     * 完整下载的结果.
     *
     * @param res1
     *            String
     * @param res2
     *            String 与 res1 拼接后用于判断文件类型
     */
    @Override
    public final void onFinished(String res1, String res2) {
    	Page_bookcase.groupedBooks.remove(book);
    	// Strips the last ".td" suffix to get the final path, e.g. "novel.txt.td" becomes
    	// "novel.txt"; a title without it is used as is.
    	int index = book.title.lastIndexOf(".td");
    	if(index >= 0){
    		book.localPath = book.title.substring(0, index);
    	}else{
    		book.localPath = book.title;
    	}

    	// 设置下载状态，保存文件到book文件夹
        book.fileType = BookParser.getFileType(res1 + res2);

        book.kind = 0;
        // Moves the downloaded file from its title name to localPath, the path written to the
        // record just below.
        new File(book.title).renameTo(new File(book.localPath));
        BookDatabase.getInstance().updateBookOpened(
        		book.path, book.id, book.localPath, book.fileType, book.kind);

        Page_bookcase.reloadBooks();

        // When the database is enabled the cover is decoded from the new file; otherwise the
        // record just updated is removed again.
        if (BookDatabase.enabled) {
        	ImageCache.getInstance().decode(book.id, book.fileType, book.localPath);
        } else {
        	BookDatabase.getInstance().deleteBook(book.id);
        }

        if (Page_bookcase.pageType == 1) {
        	Page_bookcase.reloadBooks();
        	Page_bookcase.sendRefreshMessage();
        }
    }

    @Override
    public final void onStopped(int total) {
        book.width = total;
        // Persists the reached total and the title before the book leaves groupedBooks.
        BookDatabase.getInstance().updateChapter(book.id, book.width);
        BookDatabase.getInstance().updateBookText(book.id, book.title);
    	Page_bookcase.groupedBooks.remove(book);
    }
}
