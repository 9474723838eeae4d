/*
 * Click handler that switches the owning HelpTabPage to tab index 2.
 */
package com.jb.ui.page.dir_bm;

import android.view.View;

final class HelpTabTwoClickListener implements View.OnClickListener {
	private HelpTabPage page;

	HelpTabTwoClickListener(HelpTabPage helptabpage) {
		page = helptabpage;
	}

	public final void onClick(View view) {
		page.selectTab(2);
	}
}
