/*
 * Handles the import button. With five or more books in the manager's full list, the tap does
 * nothing.
 */
package com.jb.ui.page.bookManager;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

final class ImportBookClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	ImportBookClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		/* 导入图书按钮逻辑 */
		if (manager.manageBookList.allBooks.size() >= 5) {
			return;
		}

		// Opens the import tip only when no tip dialog exists or the current one is hidden, so
		// repeated taps do not stack dialogs.
		if (GOBook.mainScreen.tipDialog == null || !GOBook.mainScreen.tipDialog.isShowing()) {
			GOBook.mainScreen.showTipDialog(
					manager.context.getString(R.string.instruction),
					manager.context.getString(R.string.import_book),
					manager.context.getString(R.string.cancel),
					4, -1);
		}
	}
}
