/*
 * Makes the search clear button do one of two things. When the box is empty or still shows the
 * input hint text, it hides the soft keyboard. Otherwise it empties the box, which fires any text
 * watcher attached to it.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jb.gobook.R;

final class ClearSearchClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	ClearSearchClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		/* 取消搜索 */
		if ((manager.searchEdit.getText().toString()).equals(manager
				.getContext().getString(R.string.input_key))
				|| (manager.searchEdit.getText().toString()).equals("")) {
			/* 缺省时隐藏键盘 */
			manager.inputMethodManager.hideSoftInputFromWindow(
					manager.searchEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			/* 输入了字符时执行清空 */
			manager.searchEdit.setText("");
		}
	}
}
