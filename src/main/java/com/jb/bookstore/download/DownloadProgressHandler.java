/*
 * Drives a once-a-second refresh of the downloading list: each message with what 0x123 reloads the
 * adapter's items, redraws them and posts the next 0x123 one second later.
 */
package com.jb.bookstore.download;

import android.os.Handler;
import android.os.Message;

final class DownloadProgressHandler extends Handler {
    private DownloadingAdapter adapter;

    DownloadProgressHandler(
            DownloadingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0x123) {
            adapter.loadItems();
            adapter.notifyDataSetChanged();
            // Schedule the next refresh.
            if (adapter.handler != null) {
                this.adapter.handler.sendEmptyMessageDelayed(0x123, 1000);
            }
        }
    }
}
