/*
 * Click listener that starts the owning directory browser's batch import; the clicked view is
 * ignored.
 */
package com.jb.gobook;

import android.view.View;

final class DirBrowserCancelListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserCancelListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.onBatchImport();
	}
}
