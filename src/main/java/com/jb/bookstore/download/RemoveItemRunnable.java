/*
 * Removes one item from the downloading adapter's list and redraws it, without touching that
 * item's download task.
 */
package com.jb.bookstore.download;

final class RemoveItemRunnable implements Runnable {
    private DownloadingAdapter adapter;
    private final DownloadItem item;

    RemoveItemRunnable(DownloadingAdapter adapter, DownloadItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void run() {
        adapter.items.remove(item);
        adapter.notifyDataSetChanged();
    }
}
