/*
 * Shows a single-choice list of group names in an AlertDialog, backed by GroupChoiceAdapter. The
 * dialog reference is static, so show does nothing while any instance's dialog is visible.
 */
package com.jb.ui.page.bookManager;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * 分组选择对话框
 */
public final class GroupChoiceDialog {

	Context context;
	private String title;
	private GroupChoiceAdapter adapter;
	ArrayList groups = new ArrayList();
	int selectedIndex = 0;
	/**
	 * Shared by all instances. It is replaced only after the previous dialog has closed.
	 */
	static AlertDialog dialog = null;

	/**
	 * 构造分组选择对话框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param items
	 *            分组数据
	 * @param selected
	 *            缺省选择的分组
	 */
	public GroupChoiceDialog(Context context, String title, ArrayList items,
			int selected) {
		this.context = context;
		this.groups = items;
		this.title = title;
		this.adapter = new GroupChoiceAdapter(this);
		// selected counts from one against the list, for example selected 3 preselects items index
		// 2.
		selectedIndex = selected - 1;
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setSingleChoiceItems(adapter, selectedIndex,
					new DialogButtonListener(this));
			dialog = builder.create();
			dialog.show();
		}
	}
}
