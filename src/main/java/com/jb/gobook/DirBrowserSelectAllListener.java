package com.jb.gobook;

import android.view.View;

/**
 * A click calls DirBrowser.selectAll for this browser.
 */
final class DirBrowserSelectAllListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserSelectAllListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		DirBrowser.selectAll(this.browser);
	}
}
