/*
 * Reads the whole report file as UTF-8 text and passes it to MenuActionHandler.sendFeedbackEmail.
 */
package com.jb.report;

import android.content.Context;

import com.jb.ui.menu.MenuActionHandler;

import java.io.File;
import java.nio.file.Files;

/**
 * Offers a crash report saved by ReportManager as a feedback mail, then deletes it.
 */
public final class ReportSender {

	public final void sendReport(Context context) {
		File reportFile = new File(context.getFilesDir(), ReportManager.REPORT_FILE);
		if (!reportFile.exists()) {
			return;
		}
		try {
			String report = new String(Files.readAllBytes(reportFile.toPath()), "UTF-8");
			MenuActionHandler.sendFeedbackEmail(context, null, report, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file is deleted even when reading or sending failed, so a report is offered at most
		// once.
		reportFile.delete();
	}
}
