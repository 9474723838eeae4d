/*
 * Handles key events on an ActionDialog: when Settings2.fullScreen is set, any key event that
 * reaches the dialog makes the app exit and is reported as consumed.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;

/**
 * 全屏模式下对话框的按键监听器, 此时按键直接退出程序
 * 
 *
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	/**
	 * 所归属的对话框
	 */
	private ActionDialog dialog = null;

	/**
	 * 构造函数
	 * @param owner  该监听器所归属的对话框
	 */
	BackKeyListener(ActionDialog owner) {
		dialog = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	public final boolean onKey(DialogInterface dialogInterface, int action,
		KeyEvent keyevent) {
		boolean result = false;
		// Outside full screen the method returns false, so the dialog keeps its own key handling;
		// for example, Back still cancels it.
		if (Settings2.fullScreen) {
			GOBook.instance.exitApp();
			result = true;
		}
		
		return result;
	}
}
