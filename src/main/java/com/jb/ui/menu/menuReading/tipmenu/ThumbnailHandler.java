/*
 * Receives decoded page thumbnails on the handler's thread. It stores each one in the gallery
 * under its page index as a weak reference, then refreshes the gallery's adapter.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ThumbnailHandler extends Handler {
    private PageThumbnailGallery gallery;

    ThumbnailHandler(PageThumbnailGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Message code 1 carries the bitmap in obj and the page index in arg1. Every other
            // code is ignored.
            case 1: {
                Bitmap bitmap = (Bitmap) msg.obj;
                gallery.pageRefs[msg.arg1] = new WeakReference<Bitmap>(bitmap);
                gallery.adapter.notifyDataSetChanged();
                break;
            }
            default:
                return;
        }
    }
}
