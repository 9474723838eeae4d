/*
 * Dialog button listener whose click runs no code, leaving only the dialog's own handling.
 */
package com.jb.gobook;

import android.content.DialogInterface;

final class GOBookDialogListener implements DialogInterface.OnClickListener {

	private GOBook book;

	GOBookDialogListener(final GOBook book) {
		this.book = book;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
