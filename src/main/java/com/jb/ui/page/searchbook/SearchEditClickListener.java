/*
 * Tap handler for the search field. When fewer than five books are loaded and no tip dialog is
 * already showing, it shows the main screen's import-book tip. For example, three books and no
 * open tip show the dialog, while five books never do.
 */
package com.jb.ui.page.searchbook;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

final class SearchEditClickListener implements View.OnClickListener {
	private Page_Search search;

	SearchEditClickListener(Page_Search mScreen) {
		search = mScreen;
	}

	public final void onClick(View view) {
		if (search.books.size() < 5 && (GOBook.mainScreen.tipDialog == null || !GOBook.mainScreen.tipDialog.isShowing()))
			GOBook.mainScreen.showTipDialog(search.context.getString(R.string.instruction), search.context.getString(R.string.import_book), search.context.getString(R.string.cancel),
					4, -1);
	}
}
