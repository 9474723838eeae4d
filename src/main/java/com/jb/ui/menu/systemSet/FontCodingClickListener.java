/*
 * Opens the text-encoding dialog and keeps it on the settings page.
 */
package com.jb.ui.menu.systemSet;

import android.view.View;

import com.jb.ui.page.detail.EncodingDialog;

final class FontCodingClickListener implements View.OnClickListener {
	private SystemSetPage page;
	
	FontCodingClickListener(SystemSetPage page){
		this.page = page;
	}
	@Override
	public final void onClick(View v) {
			// A new dialog is made on each click; storing it in pageMenu tells applySettings to
			// save the chosen encoding.
			page.pageMenu = new EncodingDialog(page.context);
			page.pageMenu.show();
	}
}
