/*
 * Edits the remark for one position of an Annotator. show stores the position and target, fills a
 * new EditText with the label, and builds a dialog whose finish and cancel buttons use
 * RemarkSaveListener and RemarkCancelListener. Those listeners read input, target and position
 * from this object and dismiss the static dialog.
 */
package com.jb.ui.page.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.jb.book.config.Metrics;
import com.jb.book.page.Annotator;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

/**
 * 输入备注的对话框
 *
 */
public final class RemarkDialog {
	/**
	 * 对话框
	 */
	static AlertDialog dialog = null;
	/**
	 * 上下文, 持有此对话框的对象
	 */
	private Context context = null;
	
	/**
	 * 输入区
	 */
	public EditText input = null;
	/**
	 * 签注目标
	 */
	Annotator target = null;
	/**
	 * 签注位置
	 */
	int position = 0;

	/**
	 * 构造
	 * @param context 上下文
	 */
	public RemarkDialog(Context context) {
		this.context    = context;
	}
	
	/**
	 * 显示
	 *
	 */
	public final void show(String label, int postion, Annotator target) {
		this.position  = postion;
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(GOBook.getInstance().getString(R.string.remarks) + ":");
	    builder.setPositiveButton(R.string.finish, new RemarkSaveListener(this));
	    builder.setNegativeButton(R.string.cancel, new RemarkCancelListener(this));
	    this.target = target;
	    input = new EditText(context);
	    input.setGravity(Gravity.TOP);
	    input.setText(label);
	    // The field is half of Metrics.defaultHeight tall; for example, 800 gives 400.
	    input.setHeight(Metrics.defaultHeight >> 1);
	    input.selectAll();
	    input.setFocusable(true);
	    builder.setView(input);
	    dialog = builder.create();
	    dialog.show();
	    // Focus is requested after show, once the field is attached to the visible dialog.
	    input.requestFocus();
	}
}
