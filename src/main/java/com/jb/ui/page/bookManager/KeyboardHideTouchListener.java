/*
 * Hides the soft keyboard on each touch-down while the search box exists.
 */
package com.jb.ui.page.bookManager;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideTouchListener implements View.OnTouchListener {

	private Page_bookManager manager;

	KeyboardHideTouchListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (manager.searchEdit != null
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			// 按下时关闭输入法
			manager.inputMethodManager.hideSoftInputFromWindow(
					manager.searchEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Returning false leaves the touch unconsumed, so the touched view still handles it
		// normally.
		return false;
	}
}
