/*
 * Singleton dialog that lists the .db backup files in BackupManager.backupDir and lets the user
 * pick one to restore. setup reads the file list and builds the list view, its adapter, its click
 * listeners and the AlertDialog; show3 then shows the dialog full-screen, or shows a toast when
 * there are no backups. The helper classes in this package read and write the package-private
 * fields files, selected, inflater and adapter through their owner reference.
 */
package com.jb.ui.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jb.data.BackupManager;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

import java.io.File;

public final class BackupRestoreDialog {
    private static BackupRestoreDialog instance = null;

    private Context context;
    private AlertDialog dialog;
    private ListView listView;

    LayoutInflater inflater;

    BaseAdapter adapter;
    File[] files = null;
    /**
     * Index into files of the chosen backup. FileItemClickListener sets it, RestoreConfirmListener
     * reads it, and RestoreListAdapter checks that row's radio button.
     */
    int selected = 0;

    public static BackupRestoreDialog getInstance() {
        if (instance == null) {
            instance = new BackupRestoreDialog();
        }
        return instance;
    }

    private BackupRestoreDialog() {
    }

    public final void setup(Context ctx) {
        context = ctx;
        File dbParentDir = new File(BackupManager.backupDir);
        if (!dbParentDir.exists()) {
            dbParentDir.mkdir();
        }

        // Only names ending in .db are kept, in the order the file system returns them.
        files = dbParentDir.listFiles(new DbFileFilter(this));
        inflater = LayoutInflater.from(ctx);
        adapter = new RestoreListAdapter(this);

        listView = new ListView(ctx);
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(Color.DKGRAY));
        listView.setDividerHeight(1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new FileItemClickListener(this));

        dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.backup_choose_recoverfile)
                .setView(listView)
                .setPositiveButton(ctx.getString(R.string.enter),
                        new RestoreConfirmListener(this))
                .setNegativeButton(ctx.getString(R.string.cancel),
                        new DismissClickListener(this))
                .create();
    }

    /**
     * Requires setup first, because dialog and files are set there. With no backups it shows a
     * toast and closes the dialog if it is already open, instead of showing an empty list.
     */
    public final void show3() {
        if (dialog != null) {
            if (files.length == 0) {
                Toast.makeText(GOBook.getInstance(),
                        R.string.backup_file_not_exist, 3000).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            else {
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.show();
            }
        }
    }
}
