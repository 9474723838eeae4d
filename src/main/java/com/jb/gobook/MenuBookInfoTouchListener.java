/*
 * Touch listener that consumes every touch on its view without acting, so those touches never
 * reach MenuBookInfo.onTouchEvent.
 */
package com.jb.gobook;

import android.view.MotionEvent;
import android.view.View;

final class MenuBookInfoTouchListener implements View.OnTouchListener {

	private MenuBookInfo info;

	MenuBookInfoTouchListener(final MenuBookInfo info) {
		super();
		this.info = info;
	}

	public final boolean onTouch(final View view, final MotionEvent event) {
		
		return true;
	}
}
