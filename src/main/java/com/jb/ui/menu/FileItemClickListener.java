/*
 * Row-click handler for the restore list: stores the tapped position as the owner's selected index
 * and tells the adapter to redraw, which moves the checked radio button to that row.
 */
package com.jb.ui.menu;

import android.view.View;
import android.widget.AdapterView;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    private BackupRestoreDialog owner;

    FileItemClickListener(BackupRestoreDialog parent) {
        owner = parent;
    }

    public final void onItemClick(AdapterView parent, View view,
            int pos, long id) {
        owner.selected = pos;
        owner.adapter.notifyDataSetChanged();
    }
}
