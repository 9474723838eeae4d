package com.jb.gobook;

import android.view.View;

/**
 * A click shows the import type dialog of this browser.
 */
final class DirBrowserConfirmListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserConfirmListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		this.browser.showImportDialog();
	}
}
