/*
 * Dialog button handler that only cancels the dialog; the downloaded list and its items stay as
 * they were.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private DownloadedAdapter adapter;

    CancelDialogListener(DownloadedAdapter downloadedAdapter) {
        adapter = downloadedAdapter;
    }

    public final void onClick( DialogInterface dialogInterface, int which ) {
        dialogInterface.cancel();
    }
}
