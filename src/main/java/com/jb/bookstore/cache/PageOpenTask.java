/*
 * Sends a DownloadPage's request URL with a status code to another page's views, the shelf, on the
 * UI thread.
 */
package com.jb.bookstore.cache;

final class PageOpenTask implements Runnable {
	private final BasePage page;
	private final byte type;
	private DownloadPage owner;

	PageOpenTask(DownloadPage owner, BasePage page, byte type) {
		this.owner = owner;
		this.page = page;
		this.type = type;
	}

	@Override
	public final void run() {
		page.notifyViews(owner.requestClient.getUrl(), type);
	}
}
