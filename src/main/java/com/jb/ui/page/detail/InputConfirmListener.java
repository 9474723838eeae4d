/*
 * Handles the input dialog's positive button by passing the dialog's targetId and the current text
 * of its EditText to the ItemSelectListener given to InputDialog.show.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

/**
 * 输入对话框确认键的监听器
 *
 */
final class InputConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * 所属的输入对话框
	 */
	private InputDialog owner = null;

	/**
	 * 构造函数
	 * @param owner  该监听器所属的输入对话框
	 */
	InputConfirmListener(InputDialog owner) {
		this.owner = owner;
	}
	
	/*
	 *(non-Javadoc)
	 * @see DialogInterface.OnClickListener#onClick()
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
	    // 把输入的文本交给回调对象
		owner.callback.onSelect(owner.targetId, owner.input.getText().toString());
	}
}
