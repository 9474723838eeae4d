/*
 * When the user confirms, deletes the download task behind one item through the DownloadManager
 * singleton, then drops that item from the adapter's list and redraws the list.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;

final class DeleteDialogListener implements DialogInterface.OnClickListener {
    private DownloadingAdapter adapter;
    private final DownloadItem item;

    DeleteDialogListener(DownloadingAdapter adapter, DownloadItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance().deleteTask(item.getTaskId());
        adapter.items.remove(item);
        // Needed after the removal so the list view re-reads the shortened items list.
        adapter.notifyDataSetChanged();
    }
}
