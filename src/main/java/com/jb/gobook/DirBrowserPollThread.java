/*
 * Sends scan-progress message 3 to the browser's handler every 100 ms while scanning is true. It
 * then sends one more, so the handler can show the final counts.
 */
package com.jb.gobook;

final class DirBrowserPollThread extends Thread {

	private DirBrowser browser;

	DirBrowserPollThread(final DirBrowser browser) {
		super();
		this.browser = browser;
	}

	public final void run() {
		try {
			while (this.browser.scanning) {
				this.browser.handler.sendEmptyMessage(3);
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.browser.handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
