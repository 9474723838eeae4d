/*
 * Starts the reporting manager once, when the application process is created.
 */
package com.jb.gobook;

import android.app.Application;

import com.jb.report.ReportManager;

public class GoBookApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		// 上报初始化
		new ReportManager().init(this);
	}
}
