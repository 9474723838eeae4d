/*
 * Click listener that toggles select-all in the owning directory browser; the clicked view is
 * ignored.
 */
package com.jb.gobook;

import android.view.View;

final class DirBrowserClearListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserClearListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.toggleSelectAll();
	}
}
