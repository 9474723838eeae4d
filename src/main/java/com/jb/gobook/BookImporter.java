/*
 * Adds one book file to the database and, when the bookcase page exists, posts a bookcase refresh
 * to the UI thread. The record starts at progress zero and gets a pinyin initial from the first
 * character of its path field. A failed insert is printed, and the refresh still runs.
 */
package com.jb.gobook;

import com.jb.book.parse.BookParser;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.ui.cover.CoverQueue;
import com.soltavan.Util.Hanyu.PinyinHelper;

import java.io.File;
import java.util.ArrayList;

public final class BookImporter {

    public static void importFile(String fileName) {
        CoverQueue.getInstance().stopLoading();

        ArrayList<BookRecord> data = new ArrayList();

        File f = new File(fileName);
        String bookName = f.getName();
        int type = BookParser.getFileType(bookName);
        // The name must contain a dot. For "novel.txt" the title is "novel"; a name without a dot
        // makes substring(0, -1) throw.
        BookRecord b = new BookRecord(
                bookName.substring(0, bookName.lastIndexOf(".")), f.getPath(),
                type, null);
        b.progress = 0;

        // 产生拼音索引
        final String path = b.path;
        // The initial is taken from the first character of path (the title). An empty one gives "".
        b.coverUrl = (path.length() > 0) ? (PinyinHelper.getInstance().computeInitial(path.substring(0, 1)))
                : "";

        data.add(b);
        try {
        	BookDatabase.getInstance().insertBooks(data);

		} catch (Exception e) {
			e.printStackTrace();
		}

        // The refresh task dereferences mainScreen.bookcasePage, so it is posted only when the
        // activity, the main screen and the bookcase page all exist.
        if (null != GOBook.instance) {
            if (null != GOBook.mainScreen) {
                if (null != GOBook.mainScreen.bookcasePage) {
                    // 刷新书架
                    GOBook.instance.runOnUiThread(new BookcaseRefreshTask());
                }
            }
        }
    }
}
