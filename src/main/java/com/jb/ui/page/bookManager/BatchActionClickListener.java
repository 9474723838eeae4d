package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.Toast;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

final class BatchActionClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	BatchActionClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		/* 删除选中的书籍 */
		if (ManageBookList.checkedPositions == null
				|| ManageBookList.checkedPositions.size() != 0) {
			// Deletes the checked books when any position is checked, or when checkedPositions is
			// null. Only an empty set shows the no-selection toast.
			Page_bookManager.handleSelectedBooks(manager);
		} else {
			Toast.makeText(
					manager.context,
					GOBook.getInstance().getString(R.string.no_select),
					Toast.LENGTH_SHORT).show();
		}
	}

}
