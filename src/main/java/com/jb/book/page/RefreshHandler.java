/*
 * Runs one fling step on its looper each time a message with the owner's refreshMessage code
 * arrives. Other codes are ignored.
 */
package com.jb.book.page;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

	private PageView owner;

	RefreshHandler(PageView view) {
		this.owner = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == owner.refreshMessage) {
			PageView.stepFling(owner);
		}
	}
}
