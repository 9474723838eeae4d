package com.jb.bookstore.cache;

final class RetryTask implements Runnable {
	private DownloadPage owner;

	RetryTask(DownloadPage page) {
		this.owner = page;
	}

	@Override
	public final void run() {
		// Forwards status 1 to the owning page on the UI thread.
		owner.onTaskEvent(null, (byte) 1);
	}
}
