/*
 * Shows the short cannot-open-URL toast. DownloadPage posts it on failures and unopenable results.
 */
package com.jb.bookstore.cache;

import android.content.res.Resources;
import android.widget.Toast;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

final class OpenFailedToastTask implements Runnable {
	private DownloadPage owner;

	OpenFailedToastTask(DownloadPage page) {
		this.owner = page;
	}

	@Override
	public final void run() {
		Resources resources = Bookstore.getInstance().getResources();
		Toast.makeText(Bookstore.getInstance(),
				resources.getString(R.string.bookstore_cannot_open_url),
				Toast.LENGTH_SHORT).show();
	}
}
