/*
 * Decides whether a long press on a book list row is consumed. Book rows (type 0) and type 1 rows
 * return false, so the press goes on to other handlers. Letter rows (type 2) are consumed and
 * disabled.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

/**
 * 书单列表条目长按事件
 */
final class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private BookListView listView;

	BookItemLongClickListener(BookListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Starts as true, so a type not listed in the switch is also reported as consumed.
		boolean rtn_flag = true;

		switch (BookListView.books.get(position).type) {
		case 0:
			rtn_flag = false;
			break;
		case 1:
			rtn_flag = false;
			break;
		case 2:
			rtn_flag = true;
			view.setEnabled(false);
			break;
		}

		return rtn_flag;
	}
}
