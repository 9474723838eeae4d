/*
 * Provides one shared dialog with a single text field. show records the target id, callback and
 * initial text, then builds an AlertDialog with confirm and cancel buttons, inflates the input
 * layout into it and shows it with the text preselected. InputConfirmListener reads input,
 * targetId and callback back from this object, so these fields must be set before the dialog is
 * shown.
 */
package com.jb.ui.page.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.ItemSelectListener;

/**
 * 输入对话框
 *
 */
public final class InputDialog {
	/**
	 * 对话框
	 */
	private AlertDialog dialog = null;

	/**
	 * 输入区
	 */
	EditText input = null;
	/**
	 * 本对话框对应的条目ID
	 */
	int targetId = 0;
	/**
	 * 回调对象
	 */
	ItemSelectListener callback = null;
	/**
	 * 初始文本
	 */
	private CharSequence initialText = null;

	/**
	 * 静态实例
	 */
	private static InputDialog instance = null;
	
	/**
	 * 构造
	 */
	private InputDialog() {
		
	}
	
	/**
	 * 获取实例
	 * @return 对话框实例
	 */
	public static InputDialog getInstance() {
		// Created on the first call and reused on every later call.
		if (instance == null) {
			instance = new InputDialog();
		}
		return instance;
	}
	
	/**
	 * 显示
	 */
	public final void show(Context context, String title, String text, int targetId, ItemSelectListener callback) {
		// A call made while the dialog is visible is ignored and keeps the earlier target and
		// callback.
		if (dialog == null || !dialog.isShowing()) {
			this.targetId    = targetId;
			this.callback    = callback;
			this.initialText = text;
            dialog = new AlertDialog.Builder(context).setTitle(title)
                .setPositiveButton(GOBook.getInstance().getString(R.string.enter), new InputConfirmListener(this))
                    .setNegativeButton(GOBook.getInstance().getString(R.string.cancel), new InputCancelListener(this)).create();
            if (dialog != null) {
		        LayoutInflater factory = (LayoutInflater)GOBook.getInstance().getSystemService(
	    		        Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout inputPane = (LinearLayout)factory.inflate(R.layout.any_input, null);
                input = (EditText)inputPane.findViewById(R.id.any_input);
                // If the layout has no field with that id, the dialog is built but never shown.
                if (input != null) {
                	input.setText(initialText);
                	input.selectAll();
                	input.setGravity(Gravity.LEFT);
                	dialog.setView(inputPane);
                	dialog.show();
                }
            }
		}
	}
}
