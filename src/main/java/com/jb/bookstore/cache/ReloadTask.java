package com.jb.bookstore.cache;

/**
 * 下载停止后在UI线程中通知页面
 */
final class ReloadTask implements Runnable {
	private DownloadPage owner;

	ReloadTask(DownloadPage owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Tells the owning page's views (event type 1) on the UI thread.
		owner.notifyViews(null, (byte) 1);
	}
}
