package com.jb.bookstore.cache;

final class RetryTask implements Runnable {
	private DownloadPage owner;

	RetryTask(DownloadPage page) {
		this.owner = page;
	}

	@Override
	public final void run() {
		// Tells the owning page's views (event type 1) on the UI thread.
		owner.notifyViews(null, (byte) 1);
	}
}
