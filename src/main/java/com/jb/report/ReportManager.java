/*
 * Installs itself in front of the default uncaught exception handler; init must run once, before
 * any crash, to set the report file and remember the handler it replaces.
 */
package com.jb.report;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Saves the stack trace of an uncaught exception to a file (ReportSender offers it on the next
 * start), then lets the previous handler end the process.
 */
public final class ReportManager implements Thread.UncaughtExceptionHandler {
	static final String REPORT_FILE = "crash_report.txt";

	private File reportFile;
	private Thread.UncaughtExceptionHandler previous;

	public final void init(Application app) {
		reportFile = new File(app.getFilesDir(), REPORT_FILE);
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileWriter replaces the file's contents, so only the latest crash is kept.
			PrintWriter writer = new PrintWriter(new FileWriter(reportFile));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The previous handler still runs when writing failed, so the crash ends the same way it
		// would without this class.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
