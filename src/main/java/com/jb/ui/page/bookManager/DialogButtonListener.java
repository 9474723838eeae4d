/*
 * Reacts to a choice in the group-selection dialog by moving the selected books into the group at
 * the chosen index. It then closes the dialog through its static reference.
 */
package com.jb.ui.page.bookManager;

import android.content.DialogInterface;

import com.jb.gobook.GOBook;

/**
 * 
 * (DialogButtonListener.java) Go Book 图书管理界面的图书分类选择对话框按钮被点击的监听器类
 * 
 */

final class DialogButtonListener implements DialogInterface.OnClickListener {

	private GroupChoiceDialog dialog;

	DialogButtonListener(GroupChoiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which index is passed through as the target group index.
		GOBook.mainScreen.bookcasePage.styleGroup.bookManager.moveSelectedToGroup(which);
		GroupChoiceDialog.dialog.dismiss();
	}
}
