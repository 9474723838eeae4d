package com.jb.ui.page.detail;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 弹出对话框, 用于确认用户的操作
 * 
 *
 */

public final class ActionDialog {
	/**
	 * 对话框
	 */
	private AlertDialog dialog = null;
	/**
	 * 选择确定后执行的动作
	 */
	int action = 0;
	/**
	 * 选择取消后执行的动作
	 */
	int secondaryAction = 0;
	
	/**
	 * 构造
	 * @param context  上下文
	 * @param title    对话框的标题
	 * @param message  对话框显示的内容
	 * @param button1  第一个按钮的文字 
	 * @param button2  第二个按钮的文字 
	 * @param action   选择确定后执行的动作
	 * @param secondAction 选择取消后执行的动作
	 */
	public ActionDialog(Context context, String title, String message,
			String button1, String button2, int action, int secondAction){
		this.action = action;
		secondaryAction = secondAction;
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
		// This key listener takes over all key events. In full-screen mode any key exits the app.
		dialog.setOnKeyListener(new BackKeyListener(this));
		// A null or empty label means the button is not added, so its action cannot be chosen.
		if (button1 != null && !button1.equals(""))
		    dialog.setButton(button1, new FirstButtonListener(this));
		if (button2 != null && !button2.equals(""))
		    dialog.setButton2(button2, new SecondButtonListener(this));
	}
	
	/**
	 * 是否正在显示
	 * @return 是否正在显示
	 */
	public final boolean isShowing() {
		return dialog.isShowing();
	}
	
	/**
	 * 显示
	 */
	public final void show() {
		// Exceptions from show() are printed and swallowed, so the caller gets no signal that
		// nothing appeared.
		try {
			dialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消显示
	 */
	public final void cancel() {
		dialog.cancel();
	}
}
