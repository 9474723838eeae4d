/*
 * Click handler that switches the owning HelpTabPage to tab index 0.
 */
package com.jb.ui.page.dir_bm;

import android.view.View;

final class HelpTabZeroClickListener implements View.OnClickListener {
	private HelpTabPage page;

	HelpTabZeroClickListener(HelpTabPage helptabpage) {
		page = helptabpage;
	}

	public final void onClick(View view) {
		page.selectTab(0);
	}
}
