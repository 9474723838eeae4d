/*
 * Tracks the visible window of the book list while it scrolls. Once scrolling goes idle, it marks
 * bitmaps for recycling and asks the list to refresh the visible rows. onScroll only records
 * positions; the work waits until onScrollStateChanged reports idle.
 */
package com.jb.ui.page.bookManager;

import android.widget.AbsListView;

/**
 * 书单列表滚动事件监听器<br>
 * 监听列表滚动事件,在列表停止滚动后执行图片回收和刷新可见项目等操作
 */
final class BookListScrollListener implements AbsListView.OnScrollListener {

	private BookListView listView;

	private int firstVisibleItem;
	private int visibleItemCount;

	BookListScrollListener(BookListView listView) {
		this.listView = listView;
		this.firstVisibleItem = 0;
		this.visibleItemCount = 0;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItemCount) {
		this.firstVisibleItem = firstVisible;
		this.visibleItemCount = visibleCount;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// The child count check skips an empty list. For example, first 10 and count 6 pass 10 and
		// 16 to refreshVisibleBooks.
		if (scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0) {
			/* 回收不可见项目的图片 */
			listView.recycleBitmaps = true;
			/* 刷新可见项目 */
			listView.refreshVisibleBooks(firstVisibleItem, firstVisibleItem
					+ visibleItemCount);

		}
	}
}
