/*
 * Click handler that switches the owning HelpTabPage to tab index 1.
 */
package com.jb.ui.page.dir_bm;

import android.view.View;

final class HelpTabOneClickListener implements View.OnClickListener {
	private HelpTabPage page;

	HelpTabOneClickListener(HelpTabPage helptabpage) {
		page = helptabpage;
	}

	public final void onClick(View view) {
		page.selectTab(1);
	}
}
