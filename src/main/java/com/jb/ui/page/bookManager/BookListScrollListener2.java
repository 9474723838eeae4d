/*
 * Tracks which book rows are on screen while the list scrolls. When scrolling stops, it asks
 * ManageBookList to refresh only that visible window.
 */
package com.jb.ui.page.bookManager;

import android.widget.AbsListView;

/**
 * 
 * (BookListScrollListener.java) Go Book 图书管理界面的图书列表滚动监听器类
 * 
 */

final class BookListScrollListener2 implements AbsListView.OnScrollListener {
    private ManageBookList bookList;

    BookListScrollListener2(ManageBookList bookList) {
        this.bookList = bookList;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleBookID,
            int visibleBookCount, int totalBookCount) {
        // Only the window is recorded here. No refresh runs during motion, so a fling does not
        // redraw each frame.
        bookList.rangeStart = firstVisibleBookID;
        bookList.rangeSize = visibleBookCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // An empty list has no children, so the refresh is skipped. Otherwise first row 10
            // with 6 visible passes 10 and 16.
            if (view.getChildCount() > 0) {
                // The flag is raised before refreshVisibleBooks, so that call runs with it set.
                bookList.recycleBitmaps = true;
                bookList.refreshVisibleBooks(bookList.rangeStart,
                        bookList.rangeStart + bookList.rangeSize);
            }
        }
    }
}
