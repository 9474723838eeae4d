/*
 * Receives VIEW intents for files: when BookParser recognises the path, it stores it in
 * GOBook.bookPath and forwards the received intent, data included, to GOBook. It finishes in
 * onStart so it never stays on screen, and DirBrowser's onResume closes that browser once bookPath
 * is set.
 */
package com.jb.gobook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jb.book.parse.BookParser;

/**
 * 文件过滤
 * 
 */
public class FileFilterActivity extends Activity {
	/** FileFilterActivity单例对象*/
	private static FileFilterActivity instance = null;

	/**
	 * 创建时
	 * @param savedInstanceState saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		Intent intent = getIntent();
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			String filePath = intent.getData().getPath();
			int fileType = BookParser.getFileType(filePath);

			if (fileType != -1) {
				GOBook.bookPath = filePath;

				Intent viewIntent = new Intent();
				
				viewIntent.addFlags(131072);
				viewIntent.setAction("android.intent.action.VIEW");
				
				intent.setClass(this, GOBook.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 销毁时
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 启动时
	 */
	@Override
	protected void onStart() {
		super.onStart();
		finish();
	}
}
