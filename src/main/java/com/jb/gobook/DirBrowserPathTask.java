/*
 * Runnable that loads the folder path given at construction into the browser when run.
 */
package com.jb.gobook;

final class DirBrowserPathTask implements Runnable {

	private DirBrowser browser;
	private final String path;
	private final int[] types;

	DirBrowserPathTask(final DirBrowser browser, final String path) {
		super();
		this.browser = browser;
		this.path = path;
		this.types = null;
	}

	public final void run() {
		this.browser.loadFolder(this.path);
	}
}
