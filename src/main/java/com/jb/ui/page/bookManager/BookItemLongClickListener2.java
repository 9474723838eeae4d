/*
 * Handles long presses on the book-management list, choosing by the row's type in
 * ManageBookList.displayedBooks whether the event counts as handled.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.jb.data.ListItem;

/**
 * 
 * Go Book 图书管理界面的图书列表长按监听器类
 * 
 */

final class BookItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
    private ManageBookList bookList;

    BookItemLongClickListener2(ManageBookList bookList) {
        this.bookList = bookList;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        int type = ((ListItem) ManageBookList.displayedBooks.get(position)).type;

        switch (type) {
        case 0:
            // Returning false leaves the long press unconsumed, so types 0 and 1 are left to the
            // list's default handling.
            return false;

        case 1:
            return false;

        case 2: // item of this type is disabled and the event is consumed
            view.setEnabled(false);
            return true;

        // Unknown types reach the final return and are consumed like type 2, but their view stays
        // enabled.
        default:
            break;
        }

        return true;
    }
}
