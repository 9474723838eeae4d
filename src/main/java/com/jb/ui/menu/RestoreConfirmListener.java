/*
 * Positive-button handler for the restore dialog. It restores the backup at the owner's selected
 * index by file name through BackupManager, dismisses the dialog, clears the reading history and
 * sends a message to the main screen.
 */
package com.jb.ui.menu;

import android.content.DialogInterface;

import com.jb.data.BackupManager;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryManager;

import java.io.File;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    private BackupRestoreDialog owner;

    RestoreConfirmListener(BackupRestoreDialog parent) {
        owner = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Needs at least one file, which holds because show3 opens the dialog only when the backup
        // list is not empty.
        File seletedFile = owner.files[owner.selected];
        if (seletedFile != null) {
            BackupManager.getInstance().restore(seletedFile.getName());
            dialog.dismiss();

            /* Clear Reading History */
            HistoryManager.getInstance().clear();

            GOBook.mainScreen.sendMessageId(33);
        }
    }
}
