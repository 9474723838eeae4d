/*
 * Runs ActionDialog.secondaryAction when the second button is pressed. The codes match the first
 * button except that 2 clears all app data with no page check and 8 is not handled. Code 3 exits,
 * 4 opens the directory browser, 6 and 7 handle any pending announcement and then exit, and other
 * codes do nothing.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;
import android.content.Intent;

import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;
import com.jb.config.UpdateChecker;
import com.jb.util2.AnnouncementUtil;

/**
 * Dialog中第二个按钮的listener
 * 
 *
 */
final class SecondButtonListener implements DialogInterface.OnClickListener {
	/**
	 * 所属的对话框
	 */
	private ActionDialog dialog = null;
	
	/**
	 * 构造函数
	 * @param menu 该监听器所属的对话框
	 */
	SecondButtonListener(ActionDialog menu) {
		dialog = menu;
	}
	
	/*
	 *(non-Javadoc)
	 * @see DialogInterface.OnClickListener#onClick()
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (dialog.secondaryAction) {
		case 2:
			GOBook.instance.clearAllData();
			break;
		case 3:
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
		default:
			break;
		}
	}
}
