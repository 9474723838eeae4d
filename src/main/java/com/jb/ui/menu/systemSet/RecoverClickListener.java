/*
 * Opens the backup-restore dialog from the settings page when external storage is mounted, and
 * otherwise shows a toast.
 */
package com.jb.ui.menu.systemSet;

import android.view.View;
import android.widget.Toast;

import com.jb.gobook.R;
import com.jb.ui.menu.BackupRestoreDialog;

final class RecoverClickListener implements View.OnClickListener {
	private SystemSetPage page;
	
	RecoverClickListener(SystemSetPage page){
		this.page = page;
	}
	@Override
	public final void onClick(View v) {
		if (!SystemSetPage.isSdCardMounted()) {
			Toast.makeText(page.context, R.string.backup_no_memorycard,
					5000).show();
		} else {
			// setup binds the dialog to this context and must run before show3.
			BackupRestoreDialog.getInstance().setup(page.context);
			BackupRestoreDialog.getInstance().show3();
		}
	}
}
