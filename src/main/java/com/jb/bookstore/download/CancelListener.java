/*
 * Dialog button handler for the downloading list that only cancels the dialog, leaving the adapter
 * and its tasks untouched.
 */
package com.jb.bookstore.download;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    private DownloadListAdapter adapter;

    CancelListener(DownloadListAdapter downloadListAdapter) {
        adapter = downloadListAdapter;
    }

    public final void onClick( DialogInterface dialogInterface, int which )
    {
        dialogInterface.cancel();
    }
}
