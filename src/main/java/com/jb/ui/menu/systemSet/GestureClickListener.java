/*
 * Chooses gesture page turning (mode 2) on the settings page.
 */
package com.jb.ui.menu.systemSet;

import android.view.View;

import com.jb.book.config.Settings2;

final class GestureClickListener implements View.OnClickListener {
	private SystemSetPage page;
	
	GestureClickListener(SystemSetPage page){
		this.page = page;
	}
	@Override
	public final void onClick(View v) {
		page.pendingTurnMode = 2;
		page.updateTurnModeView(2);
		// Unlike the pending value, the global setting changes at once; applySettings compares the
		// two modes later to decide whether to switch.
		Settings2.scrollLimit = page.pendingTurnMode;
	}
}
