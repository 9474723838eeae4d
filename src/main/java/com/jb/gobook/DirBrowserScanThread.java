/*
 * Scans the browser's scanPath for files of the given types. browser.scanning stays true
 * meanwhile, and the poll thread loops on that flag to report progress.
 */
package com.jb.gobook;

import java.io.File;

final class DirBrowserScanThread extends Thread {

	private DirBrowser browser;
	private final int[] types;

	DirBrowserScanThread(final DirBrowser browser, final int[] types) {
		super();
		this.browser = browser;
		this.types = types;
	}

	public final void run() {
		try {
			this.browser.scanning = true;

			// With no path set, the path defaults to the separator followed by "sdcard", such as
			// "/sdcard".
			if (this.browser.scanPath == null) {
				this.browser.scanPath = new StringBuilder(
						String.valueOf(DirBrowser.fileSeparator)).append("sdcard").toString();
			}

			final File file = new File(this.browser.scanPath);
			this.browser.postEmptyBookInfo();

			this.browser.scanDirectory(file, this.types);
			this.browser.scanning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
