/*
 * On message 0, measures the status bar and subtracts its height from the default and content
 * heights; for example, 800 with a 25-pixel bar leaves 775. Each delivery subtracts again, so
 * message 0 should arrive only once.
 */
package com.jb.gobook;

import android.os.Handler;
import android.os.Message;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;

final class GOBookTimerHandler extends Handler {

	private GOBook gobook;

	GOBookTimerHandler(final GOBook gobook) {
		super();
		this.gobook = gobook;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {

		case 0:
			GOBook.statusBarHeight = GOBook.computeStatusBarHeight(this.gobook);
			Metrics.defaultHeight -= GOBook.statusBarHeight;
			Settings2.contentHeight -= GOBook.statusBarHeight;
			break;

		default:
			break;
		}
	}
}
