/*
 * Runnable that hides the activity's tip; the byte passed to the private constructor is ignored.
 */
package com.jb.gobook;

final class GOBookRefreshTask implements Runnable {

	private GOBook gobook;

	GOBookRefreshTask(final GOBook gobook) {
		this(gobook, (byte) 0);
	}

	private GOBookRefreshTask(final GOBook gobook, final byte arg1) {
		this.gobook = gobook;
	}

	public final void run() {
		this.gobook.hideTip();
	}
}
