/*
 * Cancels the dialog whose button was clicked, closing it without changing any download or list
 * state.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    private DownloadingAdapter adapter;

    CancelDialogListener2(DownloadingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
