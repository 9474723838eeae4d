/*
 * Handler that passes every message to the base Handler, whose handleMessage does nothing.
 */
package com.jb.gobook;

import android.os.Handler;
import android.os.Message;

final class GOBookNoOpHandler extends Handler {

	private GOBook book;

	GOBookNoOpHandler(final GOBook gobook) {
		super();
		this.book = gobook;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
	}
}
