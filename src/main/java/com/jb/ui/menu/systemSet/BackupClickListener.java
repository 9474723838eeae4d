/*
 * Starts a database backup from the settings page. When external storage is not mounted it only
 * shows a toast. Otherwise it builds a timestamped file name and shows a confirmation dialog
 * naming the full target path. The dialog's buttons hand off to the confirm and cancel listeners.
 */
package com.jb.ui.menu.systemSet;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.jb.data.BackupManager;
import com.jb.gobook.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class BackupClickListener implements View.OnClickListener {
	private SystemSetPage page;
	
	BackupClickListener(SystemSetPage page){
		this.page = page;
	}
	@Override
	public final void onClick(View v) {
		if (!SystemSetPage.isSdCardMounted()) {
			Toast.makeText(page.context, R.string.backup_no_memorycard,
					5000).show();
		} else {
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The name is "backup", then 14 digits of year, month, day, hour, minute and second,
			// then ".db"; it is fixed here so the path in the dialog matches the file the confirm
			// step writes.
			final String backupFile = new StringBuilder("backup")
					.append(new SimpleDateFormat("yyyyMMddHHmmss")
							.format(cal.getTime())).append(".db").toString();

			String msg = page.getResources().getString(R.string.backup_export_tofile);
			// The string resource is a format pattern whose placeholder receives the backup
			// directory, a slash and the file name.
			msg = String.format(msg, new StringBuilder(BackupManager.backupDir)
					.append("/").append(backupFile).toString());
			new AlertDialog.Builder(page.context).setTitle(R.string.backup_confirm).setMessage(msg)
					.setPositiveButton(page.context.getString(R.string.enter),new BackupConfirmListener(this,backupFile))
					.setNegativeButton(page.context.getString(R.string.cancel),new BackupCancelListener(this)).show();
		}
	}
}
