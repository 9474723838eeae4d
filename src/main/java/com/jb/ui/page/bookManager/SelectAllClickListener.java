/*
 * Toggles select-all in manage mode, with Page_bookManager.refreshPending holding the toggle
 * state. Selections are always cleared first. Turning on then checks every book row (type 0) in
 * displayedBooks, skipping letter rows. Either way the button label flips and the list redraws.
 */
package com.jb.ui.page.bookManager;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

final class SelectAllClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	SelectAllClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		// Clearing first means turning off simply leaves nothing checked.
		ManageBookList.checkedPositions.clear();
		if (!Page_bookManager.refreshPending) {
			// 切换到全选状态
			manager.selectAllButton.setText(GOBook.getInstance().getString(
					R.string.cancel_all_select));
			Page_bookManager.refreshPending = true;

			for (int i = 0; i < ManageBookList.displayedBooks.size(); i++) {
				if (ManageBookList.displayedBooks.get(i).type == 0) {
					ManageBookList.checkedPositions.add(i);
				}
			}
		} else {
			// 切换到反选状态
			manager.selectAllButton.setText(GOBook.getInstance().getString(
					R.string.all_select));
			Page_bookManager.refreshPending = false;
		}
		manager.manageBookList.refresh();
	}
}
