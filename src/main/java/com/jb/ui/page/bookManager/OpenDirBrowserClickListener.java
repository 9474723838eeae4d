/*
 * Applies any pending refresh on the manager first, then starts the directory browser activity
 * from the application instance.
 */
package com.jb.ui.page.bookManager;

import android.content.Intent;
import android.view.View;

import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;

final class OpenDirBrowserClickListener implements View.OnClickListener {

	private Page_bookManager manager;

	OpenDirBrowserClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		manager.refreshIfPending();
		/* 打开目录浏览Activity */
		GOBook inst = GOBook.getInstance();
		inst.startActivity(new Intent(inst, DirBrowser.class));
	}
}
