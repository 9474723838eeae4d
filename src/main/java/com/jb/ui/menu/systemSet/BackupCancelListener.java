/*
 * Handles the cancel button of the backup confirmation dialog and does nothing when it is clicked.
 */
package com.jb.ui.menu.systemSet;

import android.content.DialogInterface;

final class BackupCancelListener implements
DialogInterface.OnClickListener {
	
	private BackupClickListener owner;
	
	BackupCancelListener(BackupClickListener owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int arg1) {
	}
};
