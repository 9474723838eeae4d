/*
 * Handles taps on book list rows. A book row (type 0) toggles its selection in manage mode and
 * otherwise opens that position. A letter row (type 2) is disabled, and other types are ignored.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.jb.gobook.GOBook;

/**
 * 书单列表条目单击事件
 */
final class BookItemClickListener implements AdapterView.OnItemClickListener {

	private BookListView listView;

	BookItemClickListener(BookListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		switch (BookListView.books.get(position).type) {

		case 0:
			if (Page_bookManager.manageMode) {
				/* 切换选择当前项 */
				BookListView.toggleChecked(view, position);
			} else {
				GOBook.refreshCurrentView(position);
			}
			break;
		case 2:
			view.setEnabled(false);
			break;
		}
	}
}
