/*
 * Writes the edited text to the annotator at the stored position when a target is set, then
 * dismisses the remark dialog; with a null target, the text is dropped.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

/**
 * 输入备注的对话框保存键的监听器
 * 
 *
 */
final class RemarkSaveListener implements DialogInterface.OnClickListener {
	/**
	 * 所属备注的对话框
	 */
	private RemarkDialog owner = null;

	/**
	 * 构造函数
	 * @param owner  该监听器所属的备注对话框
	 */
	RemarkSaveListener(RemarkDialog owner) {
		this.owner = owner;
	}
	
	/*
	 *(non-Javadoc)
	 * @see DialogInterface.OnClickListener#onClick()
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (owner.target != null) {
			owner.target.setLabel(owner.position, owner.input.getText().toString());
		}
		RemarkDialog.dialog.dismiss();
	}
}
