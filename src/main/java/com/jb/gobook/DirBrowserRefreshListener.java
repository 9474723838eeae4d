/*
 * Click listener that makes the owning directory browser leave scan mode through exitScan; the
 * view is ignored.
 */
package com.jb.gobook;

import android.view.View;

final class DirBrowserRefreshListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserRefreshListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.exitScan();
	}
}
