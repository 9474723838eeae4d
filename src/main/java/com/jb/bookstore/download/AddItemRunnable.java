/*
 * Adds one download item to the adapter's shared items list and redraws the list; run it on the
 * thread that owns the list's views.
 */
package com.jb.bookstore.download;

final class AddItemRunnable implements Runnable {
    private DownloadedAdapter adapter;
    private final DownloadItem item;

    AddItemRunnable(DownloadedAdapter downloadedAdapter, DownloadItem downloadItem) {
        adapter = downloadedAdapter;
        item = downloadItem;
    }

    public final void run() {
        adapter.items.add(item);
        adapter.notifyDataSetChanged();
    }
}
