/*
 * Carries out the choice made in the long-press menu for the row stored in MListAdapter.selected.
 * Index 0 deletes that remark's note and index 1 clears all highlights, and both then refresh the
 * list. Index 2 drops the dialog and the selection.
 */
package com.jb.ui.page.dir_bm;

import android.content.DialogInterface;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.BookInfo;

final class MenuClickListener implements DialogInterface.OnClickListener {
	private ItemLongClickListener listener;

	MenuClickListener(ItemLongClickListener itemlongclicklistener) {
		listener = itemlongclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// With no row selected (-1), every choice is ignored, including Cancel.
		if (listener.owner.selected == -1) {
			return;
		}
		switch (i) {
		case 0:
			ReaderControl.getInstance().deleteNote(((BookInfo) listener.owner.remarks.get(listener.owner.selected)).id);
			listener.owner.refresh();
			break;

		case 1:
			ReaderControl.getInstance().clearHighlights();
			listener.owner.refresh();
			break;

		case 2:
			listener.owner.dialog = null;
			listener.owner.selected = -1;
			break;
		}
	}
}
