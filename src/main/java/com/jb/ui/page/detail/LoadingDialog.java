package com.jb.ui.page.detail;

import android.app.ProgressDialog;
import android.content.Context;

import com.jb.book.page.Refreshable;

import java.util.HashMap;
import java.util.Map;

/**
 * A cancelable progress dialog. Cancelling refreshes the task stored under the current key.
 */
public final class LoadingDialog extends ProgressDialog {
	int key = 0;
	
	Map pending = new HashMap();

	/**
	 * 构造
	 * @param context 上下文
	 */
	public LoadingDialog(Context context) {
		super(context);
		setCancelable(true);
		setOnCancelListener(new ProgressCancelListener(this));
	}

	/**
	 * 显示进度条
	 * @param key 取消时查找操作所用的键
	 * @param msg 显示文本
	 */
	public final void showProgress(int key, String msg) {
		this.key = key;
		setTitle(null);
		setMessage(msg);
		show();
	}
	
	/**
	 * 添加取消时要刷新的操作
	 * @param task 操作
	 */
	public final void addTask(Refreshable task) {
		if (task != null) {
			// Every task is stored under key 1, so a later task replaces the earlier one.
			pending.put( 1, task );
		}
	}
}
