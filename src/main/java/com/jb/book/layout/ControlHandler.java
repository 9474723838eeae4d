/*
 * Runs reader work on a background looper, where each message code picks an action on the owning
 * controller's page manager or its highlight storage. Nothing runs while no book is loaded. Codes
 * 1 and 2 re-post themselves to keep filling pages forward or backward, so other queued messages
 * can run between steps. Any exception is printed and swallowed so the worker loop keeps running.
 */
package com.jb.book.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.book.parse.model.Marker;

final class ControlHandler extends Handler {
    private ReaderControl owner;

    public ControlHandler(ReaderControl control, Looper looper) {
        super(looper);
        owner = control;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages that arrive before a load is committed, or after reset, are dropped. This
        // includes queued repeats of 1 and 2, which ends their chain.
        if (!owner.loaded) return;
        try {
            switch (msg.what) {
                case 1: // load the following pages
                    owner.manager.goNextPage();
                    // Loads one page per message and re-posts itself. The chain stops once
                    // hasPreviousPage is false or isLastSelectable is true.
                    if (owner.manager.hasPreviousPage() && !owner.manager.isLastSelectable()) sendEmptyMessage(1);
                    break;
                case 2: // load the preceding pages
                    owner.manager.goPreviousPage();
                    // Mirror of code 1: it stops once hasNextPage is false or isFirstSelected is
                    // true.
                    if (owner.manager.hasNextPage() && !owner.manager.isFirstSelected()) sendEmptyMessage(2);
                    break;
                case 3: // reflow the pages
                    owner.manager.reflow();
                    break;
                case 4: {
                    Bundle data = msg.getData();
                    // Fields are read by key, so a missing key gives the Bundle default (0, 0.0f
                    // or null). Code 4 updates a stored highlight; code 5 inserts a new one.
                    owner.saveHighlight(data.getInt("bookid"), data.getInt("chapterid"), data.getInt("charIndex"),
                            data.getString("text"), data.getFloat("progress"), data.getInt("segmentId"));
                    break;
                }
                case 5: {
                    Bundle data = msg.getData();
                    owner.addHighlight(data.getInt("bookid"), data.getInt("chapterid"), data.getInt("charIndex"),
                            data.getString("text"), data.getFloat("progress"), data.getInt("segmentId"));
                    break;
                }
                case 6: {
                    Marker marker = (Marker) msg.obj;
                    // If the manager no longer reports the marker as selectable, it is dropped.
                    if (owner.manager.isSelectable(marker)) owner.manager.appendMarker(marker);
                    break;
                }
                case 7: {
                    Marker marker = (Marker) msg.obj;
                    if (owner.manager.isSelected(marker)) owner.manager.prependMarker(marker);
                    break;
                }
                case 8:
                    // msg.obj holds a PendingMessage built by postPickPage.
                    owner.manager.handleBitmessage(msg);
                    break;
                case 9:
                    if (owner.manager.hasPreviousPage()) {
                        owner.manager.markers.get(owner.manager.markers.size() - 1);
                    }
                    break;
                case 160:
                    if (owner.manager.hasNextPage()) {
                        owner.manager.markers.get(0);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a ClassCastException from an unexpected msg.obj, drops only
            // this message.
            e.printStackTrace();
        }
    }
}
