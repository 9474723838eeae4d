/*
 * Adds the activity's view as a centered window sized to its content. The window is not focusable
 * and not touchable, so input passes to the windows behind it. The view is added without a check,
 * so it must not already be attached to the window manager.
 */
package com.jb.gobook;

import android.view.Gravity;
import android.view.WindowManager;

final class GOBookOverlayTask implements Runnable {

	private GOBook book;

	GOBookOverlayTask(final GOBook gobook) {
		super();
		this.book = gobook;
	}

	public final void run() {
		final int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		final int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				-2, -2, type, flags, -3);
		lp.gravity = Gravity.CENTER;
		this.book.windowManager.addView(this.book.view, lp);
	}
}
