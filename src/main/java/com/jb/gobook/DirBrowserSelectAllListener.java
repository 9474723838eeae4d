package com.jb.gobook;

import android.view.View;

/**
 * A click leaves the import mode of this browser.
 */
final class DirBrowserSelectAllListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserSelectAllListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.exitImportMode();
	}
}
