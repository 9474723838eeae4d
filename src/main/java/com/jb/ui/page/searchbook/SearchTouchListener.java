/*
 * Hides the soft keyboard when the user presses down on the book list, then returns false so the
 * list still scrolls and handles taps normally.
 */
package com.jb.ui.page.searchbook;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {
	private Page_Search search;

	SearchTouchListener(Page_Search mScreen) {
		search = mScreen;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (search.input != null) {
			// Action 0 is MotionEvent.ACTION_DOWN, and flag 2 is
			// InputMethodManager.HIDE_NOT_ALWAYS.
			if (motionEvent.getAction() == 0)
				search.inputMethodManager.hideSoftInputFromWindow(search.input.getWindowToken(), 2);
		}
		return false;
	}
}
