/*
 * Handles taps on the book-management list by reading the tapped entry's type from the shared
 * ManageBookList.displayedBooks list. In manage mode a normal book row toggles its checked state;
 * otherwise it opens that position.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.jb.data.ListItem;
import com.jb.gobook.GOBook;

/**
 * 
 * (BookItemClickListener.java) Go Book 图书管理界面的图书列表点击监听器类
 * 
 */

final class BookItemClickListener2 implements AdapterView.OnItemClickListener {
    private ManageBookList bookList;

    BookItemClickListener2(ManageBookList bookList) {
        this.bookList = bookList;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The position indexes displayedBooks directly, so that list must match what the adapter
        // is showing.
        int type = ((ListItem) ManageBookList.displayedBooks.get(position)).type;

        switch (type) {
        case 0:
            if (Page_bookManager.manageMode) {
                ManageBookList.toggleChecked(view, position);
            } else {
                GOBook.refreshCurrentView(position);
            }

            return;

        // Type 2 rows are disabled when tapped. Any other type falls out of the switch with no
        // action.
        case 2:
            view.setEnabled(false);
            break;
        }
    }
}
