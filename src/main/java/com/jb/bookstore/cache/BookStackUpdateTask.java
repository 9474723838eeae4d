/*
 * Delivers a parsed bookshelf list to the BookStackPage's views as event type 1, on the UI thread.
 */
package com.jb.bookstore.cache;

/**
 * 在UI线程中通知书架数据更新
 */
final class BookStackUpdateTask implements Runnable {
	private final Object data;
	private BookStackPage owner;

	BookStackUpdateTask(BookStackPage owner, Object data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		owner.notifyViews(data, (byte) 1);
	}
}
