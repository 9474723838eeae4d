/*
 * Applies a Feed to a DownloadPage on the UI thread. A first result adds a view and a history
 * entry; later ones update views.
 */
package com.jb.bookstore.cache;

import com.jb.bookstore.opds.model.Feed;

final class ListUpdateTask implements Runnable {
	private final Feed item;
	private DownloadPage owner;

	ListUpdateTask(DownloadPage owner, Feed item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// With both flags set, only event type 2 is sent, because loading is cleared before the
		// second check.
		if (owner.loading || owner.pendingUpdate) {
			if (owner.pendingUpdate) {
				owner.notifyViews(item, (byte) 2);
				owner.loading = false;
			}

			if (owner.loading) {
				owner.notifyViews(item, (byte) 1);
				owner.pendingUpdate = false;
			}
		} else {
			owner.addItemView(item);
			owner.pushHistory();
			PageNavigator.getInstance().setCurrentPage(owner);
		}
	}
}
