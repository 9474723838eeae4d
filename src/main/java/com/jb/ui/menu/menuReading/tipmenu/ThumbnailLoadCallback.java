/*
 * Tied to one gallery position, it turns a finished thumbnail into a message for the gallery's
 * handler.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.graphics.Bitmap;
import android.os.Message;

/**
 * Receives one rendered thumbnail on the decode thread and hands it to the gallery's handler.
 */
public final class ThumbnailLoadCallback {
	private ThumbnailAdapter adapter;
	private int position;

	ThumbnailLoadCallback(ThumbnailAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onThumbnailLoaded(Bitmap bitmap) {
		// The message carries what 1, the position in arg1 and the bitmap as obj, so the handler
		// can tell which position the bitmap belongs to.
		Message msg = adapter.gallery.handler.obtainMessage(1, position, 0, bitmap);
		adapter.gallery.handler.sendMessage(msg);
	}
}
