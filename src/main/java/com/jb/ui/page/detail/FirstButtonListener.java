/*
 * Runs the action code stored in ActionDialog.action when the dialog's first button is pressed.
 * Code 2 clears all app data, but only while the current history page has type 2. Code 3 exits, 4
 * opens the directory browser activity, and 6 and 7 hand any pending announcement to
 * AnnouncementUtil and then exit. Code 8 removes the selected bookcase group, and other codes do
 * nothing.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;
import android.content.Intent;

import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;
import com.jb.config.UpdateChecker;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.util2.AnnouncementUtil;

/**
 * Dialog中第一个按钮的listener
 * 
 *
 */
final class FirstButtonListener implements DialogInterface.OnClickListener {
	  /**
	   * 所属的对话框
	   */
	  private ActionDialog dialog = null;
	  
	  /**
	   * 构造函数
	   * @param menu 该监听器所属的对话框
	   */
	  FirstButtonListener(ActionDialog menu) {
		  dialog = menu;
	  }

	  /*
	   *(non-Javadoc)
	   * @see DialogInterface.OnClickListener#onClick()
	   */
	  public final void onClick(DialogInterface dialogInterface, int i) {
		  switch (dialog.action) {
		  	case 2:
		  		HistoryItem item = HistoryManager.getInstance().current();
		  		// A missing history entry, or one of another type, makes the clear a no-op.
		  		if (item == null || item.getType() != 2) {
		  			break;
		  		}
		  		// Both page types clear all app data; clearAllData refreshes the current one.
		  		if (Page_bookcase.pageType == 1) {
                    GOBook.instance.clearAllData();
		  		}
                else {
                    GOBook.instance.clearAllData();
		  		}
		  		break;
		  	case 3:
				// Exits without checking any setting, unlike BackKeyListener, which exits only in
				// full screen.
				GOBook.instance.exitApp();
				break;
		  	case 4:
	            GOBook.getInstance().startActivity(new Intent(GOBook.getInstance(), DirBrowser.class));
				break;
		  	case 6:
				if (UpdateChecker.announcement != null) {
					AnnouncementUtil.handle(UpdateChecker.announcement, GOBook.instance);
				}
				GOBook.instance.exitApp();
		  		break;
		  	case 7:
				if (UpdateChecker.announcement != null) {
					AnnouncementUtil.handle(UpdateChecker.announcement, GOBook.instance);
				}
				GOBook.instance.exitApp();
		  		break;
		  	case 8:
		  		// Only the first button handles code 8. It removes the group at the global selected
		  		// position.
		  		GOBook.mainScreen.bookcasePage.styleGroup.bookManager.removeGroup(GOBook.selectedPosition);
		  		break;
			default:
				break;
		  }
	  }
}
