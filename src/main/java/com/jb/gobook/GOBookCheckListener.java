/*
 * Dialog listener that deletes the bookcase item at GOBook.selectedPosition, passing the checkbox
 * state read at click time. Any button reaches it, because which is not checked.
 */
package com.jb.gobook;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class GOBookCheckListener implements DialogInterface.OnClickListener {

	private GOBook book;
	private final CheckBox checkBox;

	GOBookCheckListener(final GOBook gobook, final CheckBox checkBox) {
		super();
		this.book = gobook;
		this.checkBox = checkBox;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		final boolean flag = this.checkBox.isChecked();
		GOBook.mainScreen.bookcasePage
				.deleteItemAt(GOBook.selectedPosition, flag);
	}
}
