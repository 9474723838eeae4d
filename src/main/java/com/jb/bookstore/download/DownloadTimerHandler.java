/*
 * Reloads and redraws the downloading adapter on every message with what 0x123, then queues the
 * same message one second ahead, giving a repeating one-second timer.
 */
package com.jb.bookstore.download;

import android.os.Handler;
import android.os.Message;

final class DownloadTimerHandler extends Handler {
    private DownloadingAdapter adapter;

    DownloadTimerHandler(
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
