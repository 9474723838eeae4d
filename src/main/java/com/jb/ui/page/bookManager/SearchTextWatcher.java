/*
 * Refilters the manage list with the full search text after each edit. The two earlier callbacks
 * are left empty on purpose.
 */
package com.jb.ui.page.bookManager;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	private Page_bookManager manager;

	SearchTextWatcher(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// 每当编辑框内容变更时触发
		manager.manageBookList.filterBooks(s.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// no op
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// no op
	}
}
