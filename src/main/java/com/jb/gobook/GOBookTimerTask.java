/*
 * Timer task that hands its work to the activity's messageHandler as message 0, moving it off the
 * timer thread.
 */
package com.jb.gobook;

import java.util.TimerTask;

final class GOBookTimerTask extends TimerTask {

	private GOBook book;

	GOBookTimerTask(final GOBook gobook) {
		super();
		this.book = gobook;
	}

	public final void run() {
		this.book.messageHandler.sendEmptyMessage(0);
	}
}
