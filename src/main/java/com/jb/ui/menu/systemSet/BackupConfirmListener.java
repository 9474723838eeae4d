/*
 * Runs the backup when the user confirms the dialog, using the file name fixed when the dialog was
 * built.
 */
package com.jb.ui.menu.systemSet;

import android.content.DialogInterface;

import com.jb.data.BackupManager;

final class BackupConfirmListener implements
DialogInterface.OnClickListener {
	
	
	private BackupClickListener owner;
	private final String fileName;
	
	BackupConfirmListener(BackupClickListener owner,String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}
	
	public final void onClick(DialogInterface dialog, int arg1) {
		//备份
		BackupManager.getInstance().backup(fileName);
	}
};
