/*
 * Sets one download item's state to 3 and redraws the adapter, packaged as a Runnable so it can be
 * posted for later execution.
 */
package com.jb.bookstore.download;

final class DownloadRefreshRunnable implements Runnable {
    private DownloadingAdapter adapter;
    private final DownloadItem downloadTask;

    DownloadRefreshRunnable(DownloadingAdapter adapter, DownloadItem downloadTask) {
        this.adapter = adapter;
        this.downloadTask = downloadTask;
    }

    @Override
    public final void run() {
        downloadTask.setState(3);
        adapter.notifyDataSetChanged();
    }
}
