/*
 * Timer tick that posts one refresh message to the owner's handler. It first drops any message
 * still queued, so at most one step waits.
 */
package com.jb.book.page;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	private PageView owner;

	RefreshTask(PageView view) {
		this.owner = view;
	}

	@Override
	public final void run() {
		owner.handler.removeMessages(owner.refreshMessage);
		Message msg = owner.handler.obtainMessage();
		msg.what = owner.refreshMessage;
		owner.handler.sendMessage(msg);
	}
}
