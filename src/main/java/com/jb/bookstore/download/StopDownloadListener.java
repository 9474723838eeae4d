/*
 * Confirm handler that stops a running download, marks its item with state 1 and redraws the list.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;

final class StopDownloadListener implements DialogInterface.OnClickListener {
    private DownloadListAdapter adapter;
    private final DownloadItem item;
    
    StopDownloadListener(DownloadListAdapter downloadListAdapter, DownloadItem downloadItem) {
        adapter = downloadListAdapter;
        item = downloadItem;
    }

    public final void onClick( DialogInterface dialogInterface, int which ) {
        // pauseTask cancels the thread and takes it off the queue, which lets the next waiting
        // task start.
        DownloadManager.getInstance().pauseTask(item.getTaskId());
        item.setState(1);
        adapter.notifyDataSetChanged();
    }
}
