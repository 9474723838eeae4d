/*
 * Clear-button handler for the search field. If the field is empty or holds the hint text, it
 * hides the keyboard and goes back. Otherwise it empties the field, and the text watcher then
 * restores the full list.
 */
package com.jb.ui.page.searchbook;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

final class SearchClearClickListener implements View.OnClickListener {
	private Page_Search search;

	SearchClearClickListener(Page_Search search1) {
		search = search1;
	}

	public final void onClick(View view) {
		if (search.input.getText().toString().equals(search.getContext().getString(R.string.input_key))
				|| search.input.getText().toString().equals("")) {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			search.inputMethodManager.hideSoftInputFromWindow(search.input.getWindowToken(), 2);
			GOBook.instance.handleBackKey();
		} else {
			search.input.setText("");
		}
	}
}
