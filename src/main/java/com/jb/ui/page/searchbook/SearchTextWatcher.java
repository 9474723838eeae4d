/*
 * Re-filters the search results after every edit by rebuilding Page_Search.filtered, then
 * re-binding and refreshing the list.
 */
package com.jb.ui.page.searchbook;

import android.text.Editable;
import android.text.TextWatcher;

import com.jb.data.BookRecord;
import com.jb.data.ListItem;

final class SearchTextWatcher implements TextWatcher {
	private Page_Search search;

	SearchTextWatcher(Page_Search mScreen) {
		search = mScreen;
	}

	public final void afterTextChanged(Editable editable) {
		String str = editable.toString();
		// An empty query restores every book, in the sorted order of books.
		if (str == null || str.equals("")) {
			search.filtered.clear();
			search.filtered.addAll(search.books);
			search.bookList.setup(search.filtered, search);
			search.bookList.refreshAdapter();
			return;
		}
		search.filtered.clear();
		for (int i = 0; i < search.books.size(); i++) {
			ListItem item = search.books.get(i);
			boolean matches = false;
			switch (item.type) {
			case 0:
				// The match is a case-sensitive substring test on the book's path: "abc" matches
				// "/sdcard/abc.txt", but "ABC" does not. Items that are not type 0 never match.
				matches = ((BookRecord) item).path.contains(str);
				break;
			}

			if (matches)
				search.filtered.add(item);
		}

		search.bookList.setup(search.filtered, search);
		search.bookList.refreshAdapter();
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
