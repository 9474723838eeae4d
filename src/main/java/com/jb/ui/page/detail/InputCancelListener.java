/*
 * Listener for the input dialog's negative button. Its onClick does nothing, so a press only
 * triggers the dialog's own default dismissal.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

/**
 * 输入对话框取消键的监听器
 * 
 *
 */
final class InputCancelListener implements DialogInterface.OnClickListener {
	/**
	 * 所属的输入对话框
	 */
	private InputDialog owner = null;
	
	/**
	 * 构造函数
	 * @param owner  该监听器所属的输入对话框
	 */
	InputCancelListener(InputDialog owner){
		this.owner = owner;
	}
	
    /**
     * 处理点击事件
     */
	public final void onClick(DialogInterface dialogInterface, int i) {

	}
}
