/*
 * Positive-button listener for the alert built in MainScreenHandler case 7; its click runs no code
 * of its own.
 */
package com.jb.gobook;

import android.content.DialogInterface;

final class MainScreenClickListener implements DialogInterface.OnClickListener {

	private MainScreen screen;

	MainScreenClickListener(final MainScreen screen) {
		super();
		this.screen = screen;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
