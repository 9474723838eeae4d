/*
 * Closes the remark dialog through the static RemarkDialog.dialog without calling setLabel, so the
 * annotation keeps its previous label.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

/**
 * 输入备注的对话框取消键的监听器
 * 
 *
 */
final class RemarkCancelListener implements DialogInterface.OnClickListener {
	/**
	 * 所属备注对话框
	 */
	private RemarkDialog owner = null;

	/**
	 * 构造函数
	 * @param owner  该监听器所属的备注对话框
	 */
	RemarkCancelListener(RemarkDialog owner) {
		this.owner = owner;
	}
	
	
	/*
	 *(non-Javadoc)
	 * @see DialogInterface.OnClickListener#onClick()
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		RemarkDialog.dialog.dismiss();
	}
}
