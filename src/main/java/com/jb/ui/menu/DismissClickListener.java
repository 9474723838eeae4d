/*
 * Negative-button handler for the restore dialog that only dismisses the dialog it is given,
 * leaving the owner's selection and file list as they are.
 */
package com.jb.ui.menu;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private BackupRestoreDialog owner;

    DismissClickListener(BackupRestoreDialog parent) {
        owner = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
