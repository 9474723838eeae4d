/*
 * Reapplies the bookcase's current page type with a forced reload, then saves bookcase changes.
 */
package com.jb.gobook;

import com.jb.ui.page.bookcase.Page_bookcase;

final class BookcaseRefreshTask implements Runnable {

	BookcaseRefreshTask() {
	}

	public final void run() {
		GOBook.mainScreen.bookcasePage.setPageType(Page_bookcase.pageType, true);
		Page_bookcase.saveBookChanges();
	}
}
