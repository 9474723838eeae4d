/*
 * Opens the group choice dialog for the checked books, or shows a toast when the selection set
 * exists but is empty.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.Toast;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;

import java.util.ArrayList;

final class SelectGroupClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	SelectGroupClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		if (ManageBookList.checkedPositions != null
				&& ManageBookList.checkedPositions.size() == 0) {
			Toast.makeText(manager.context,
					GOBook.getInstance().getString(R.string.no_select),
					Toast.LENGTH_SHORT).show();
		} else {
			/* 打开带有书籍分类列表的对话框 */
			ArrayList<String> genArray = new ArrayList<String>();
			// Skips the first and last groups, so list index i-1 holds group i. That offset
			// matches GroupChoiceDialog subtracting one from selectedGroup.
			for (int i = 1; i < GroupListView.groups.size() - 1; i++) {
				genArray.add(GroupListView.groups.get(i).title);
			}

			manager.refreshIfPending();
			new GroupChoiceDialog(manager.context, GOBook.getInstance()
					.getString(R.string.p_select_group), genArray,
					GroupListView.selectedGroup).show();
		}
	}
}
