/*
 * Click handler for the more-skins button: it builds the app's apk URL from the update server
 * setting and opens a market search for that file's name.
 */
package com.jb.ui.skin;

import android.view.View;

import com.jb.gobook.GOBook;

final class DownloadClickListener implements View.OnClickListener {
	
	private SkinActivity activity;
	DownloadClickListener(SkinActivity activity) {
		this.activity = activity;
	}
	public final void onClick(android.view.View v) {
		SkinActivity.openMarketForApk("http://" + com.jb.book.config.Settings2.updateServer + "/soft/gobook/1.3/GOBook.apk",GOBook.getInstance());
	}
	
}
