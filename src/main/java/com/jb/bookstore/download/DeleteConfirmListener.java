/*
 * Handles the confirm button of a delete dialog for a downloaded item. It removes the item's
 * database row, calls the launcher's showMessage with the item's url when the checkbox is ticked,
 * then drops the item from the list and redraws it.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.jb.bookstore.BookstoreLauncher;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private DownloadedAdapter adapter;
    private final DownloadItem item;
    private final CheckBox checkBox;

    DeleteConfirmListener(DownloadedAdapter downloadedAdapter, DownloadItem downloadItem, CheckBox checkBox) {
        adapter = downloadedAdapter;
        item = downloadItem;
        this.checkBox = checkBox;
    }

    public final void onClick( DialogInterface dialogInterface, int which ) {
        DownloadManager.getInstance();
        // The task id is the download URL, and DownloadDb.deleteTask matches rows on that column.
        String key = item.getTaskId();
        DownloadDb dbAdapter = DownloadDb.getInstance();
        dbAdapter.deleteTask(key);

        Boolean isDelete = checkBox.isChecked();
        if ( isDelete )
        {
            BookstoreLauncher.showMessage( item.getUrl() );
        }

        adapter.items.remove(item);
        adapter.notifyDataSetChanged();
    }
}
