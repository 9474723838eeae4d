/*
 * Runs the action for a clicked menu row. It uses menuType from the owning LongPressListener to
 * know which MenuAdapter list was shown, and the activeIndex of its BookcaseView to find the book.
 * The cancel row of each list only sets BookcaseView.menuDialog to null.
 */
package com.jb.ui.page.bookcase.cover;

import android.content.DialogInterface;

import com.jb.gobook.GOBook;

final class MenuClickListener implements DialogInterface.OnClickListener {
	private LongPressListener owner;

	MenuClickListener(LongPressListener longPressListener) {
		super();
		this.owner = longPressListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int pos) {
		switch (this.owner.menuType) {
		case 0:
		case 1:
			switch (pos) {
			case 0:
				GOBook.mainScreen.bookcasePage.showBookInfo(this.owner.view.activeIndex);
				return;
			// Row 1 is the cover row in menus 0 and 1: updateBookProgress gets 0 for system_cover
			// and 1 for self_cover.
			case 1:
				if (this.owner.menuType == 0) {
					GOBook.mainScreen.bookcasePage.updateBookProgress(this.owner.view.activeIndex, 0);
					return;
				}
				if (this.owner.menuType == 1) {
					GOBook.mainScreen.bookcasePage.updateBookProgress(this.owner.view.activeIndex, 1);
					return;
				}
				if (this.owner.menuType == 2) {
					BookcaseView.menuDialog = null;
					return;
				}
				return;
			// The rename row calls GOBook.showItemMenu with the book index.
			case 2:
				GOBook.getInstance();
				GOBook.showItemMenu(this.owner.view.activeIndex);
				return;
			case 3:
				GOBook.getInstance().showDeleteDialog(this.owner.view.activeIndex);
				return;
			case 4:
				GOBook.getInstance().confirmClearAll();
				return;
			case 5:
				BookcaseView.menuDialog = null;
				return;
			default:
				return;
			}
		// Menu 2 has no cover row, so rename, delete, clear and cancel each move up one position.
		case 2:
			switch (pos) {
			case 0:
				GOBook.mainScreen.bookcasePage.showBookInfo(this.owner.view.activeIndex);
				return;
			case 1:
				GOBook.getInstance();
				GOBook.showItemMenu(this.owner.view.activeIndex);
				return;
			case 2:
				GOBook.getInstance().showDeleteDialog(this.owner.view.activeIndex);
				return;
			case 3:
				GOBook.getInstance().confirmClearAll();
				return;
			case 4:
				BookcaseView.menuDialog = null;
				return;
			default:
				return;
			}
		case 3:
		case 4:
			switch (pos) {
			// The first row of menus 3 and 4, menu_download or menu_pause, calls the same
			// GOBook.refreshCurrentView that a tap on the book calls.
			case 0:
				GOBook.getInstance();
				GOBook.refreshCurrentView(this.owner.view.activeIndex);
				return;
			case 1:
				GOBook.getInstance().showDeleteDialog(this.owner.view.activeIndex);
				return;
			case 2:
				GOBook.getInstance().confirmClearAll();
				return;
			case 3:
				BookcaseView.menuDialog = null;
				return;
			default:
				return;
			}
		default:
			return;
		}
	}
}
