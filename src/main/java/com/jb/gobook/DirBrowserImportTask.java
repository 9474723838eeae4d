/*
 * Turns the browser's selected entries into records, sorts them by pinyin, inserts them and
 * reports the result through handler message 2. A count of 0 skips an entry. A count of -1 marks a
 * directory whose path is read from the author field and whose books are collected. Any other
 * count makes one record. importIndex becomes the insert's return value, or -1 when nothing was
 * collected.
 */
package com.jb.gobook;

import android.app.ProgressDialog;

import com.jb.data.BookDatabase;
import com.jb.data.BookInfo;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.bookcase.PinyinSorter;

import java.io.File;
import java.util.ArrayList;

final class DirBrowserImportTask implements Runnable {

	private DirBrowser browser;
	private final ProgressDialog progressDialog;

	DirBrowserImportTask(final DirBrowser browser,
			final ProgressDialog progressDialog) {
		super();
		this.browser = browser;
		this.progressDialog = progressDialog;
	}

	public final void run() {
		BookInfo bi = null;
		final ArrayList list = new ArrayList();
		final byte initialType = HistoryManager.getInstance()
				.current().getType();
		// sortType is 1 only when the current history entry is the bookcase (type 2) showing page
		// type 0; otherwise it is 0.
		int sortType = 0;
		if (2 == initialType) {
			sortType = 0;
			switch (Page_bookcase.pageType) {

			case 0:
				sortType = 1;
				break;

			case 1:
				sortType = 0;
				break;
			}
		}

		// An empty item list ends the loop at once, even when positions are selected.
		for (int i = 0; (i < this.browser.adapter.getSelectedPositions().size())
				&& (this.browser.items.size() != 0); ++i) {
			bi = (BookInfo) this.browser.items.get(((Integer) this.browser.adapter
					.getSelectedPositions().get(i)).intValue());
			switch (bi.getCount()) {

			case 0:
				break;

			case -1:
				this.browser.collectBooks(list, new File(bi.getAuthor()),
						sortType);
				break;

			default:

				list.add(DirBrowser.createBookRecord(bi, sortType));
			}
		}

		for (int j = 0; j < list.size(); ++j) {
			list.get(j);
		}

		final ArrayList result = PinyinSorter.getInstance().sortByPinyin(list);

		if (result.size() == 0) {
			this.browser.importIndex = -1;
		} else {
			this.browser.importIndex = BookDatabase.getInstance()
					.insertBooks(result);
		}
		browser.handler.sendEmptyMessage(2);
		this.progressDialog.dismiss();
		this.browser.resetImporting();
	}
}
