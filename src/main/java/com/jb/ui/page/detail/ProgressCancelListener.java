/*
 * When the LoadingDialog is cancelled, this looks up the Refreshable stored under the dialog's
 * current key and refreshes it. Unless the current history page has type 2, it also sends message
 * 33 to the main screen.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

import com.jb.book.page.Refreshable;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryManager;

/**
 * 进度条的取消事件 
 *
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * 所归属的进度条
	 */
	private LoadingDialog owner = null;
	
	/**
	 * 构造
	 * @param owner 所归属的进度条
	 */
	ProgressCancelListener(LoadingDialog owner) {
		this.owner = owner;
    }
	
	public final void onCancel(DialogInterface dialog) {  
		Refreshable obj = (Refreshable)owner.pending.get(new Integer(owner.key));
		if (obj != null) {
			obj.refresh();
			if ((HistoryManager.getInstance().current().getType() != 2)) {
				GOBook.getInstance();
                GOBook.mainScreen.sendMessageId(33);
			}
		}
	}
}
