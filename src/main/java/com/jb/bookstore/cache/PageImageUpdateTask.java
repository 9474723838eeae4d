/*
 * Hands downloaded image bytes, keyed by request URL, to each ResultListener view of a page on the
 * UI thread. Does nothing once the views are released.
 */
package com.jb.bookstore.cache;

import android.view.View;

import com.jb.bookstore.ui.ResultListener;
import com.jb.net.Task;

final class PageImageUpdateTask implements Runnable {
	private final Task request;
	private final byte[] bytes;
	private BasePage page;

	PageImageUpdateTask(BasePage page, Task request, byte[] bytes) {
		this.page = page;
		this.request = request;
		this.bytes = bytes;
	}

	@Override
	public final void run() {
		if (page.views != null) {
			int size = page.views.size();
			for (int i = 0; i < size; i++) {
				View view = (View) page.views.get(i);
				if (view instanceof ResultListener) {
					((ResultListener) view).onImageLoaded(request.getUrl(),
							bytes);
				}
			}
		}
	}
}
