package com.jb.gobook;

import android.view.View;

/**
 * A click imports the books selected in this browser.
 */
final class DirBrowserDeleteListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserDeleteListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.importSelectedBooks();
	}
}
