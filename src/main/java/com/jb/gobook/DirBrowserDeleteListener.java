package com.jb.gobook;

import android.view.View;

/**
 * A click calls DirBrowser.deleteSelected for this browser.
 */
final class DirBrowserDeleteListener implements View.OnClickListener {

	private DirBrowser browser;

	DirBrowserDeleteListener(final DirBrowser dirBrowser) {
		super();
		this.browser = dirBrowser;
	}

	public final void onClick(final View v) {
		DirBrowser.deleteSelected(this.browser);
	}
}
