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
		// Forwards status 1 to the owning page on the UI thread.
		owner.onTaskEvent(null, (byte) 1);
	}
}
