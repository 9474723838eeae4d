/*
 * Runnable carrying a decoding count fixed at construction; run() shows the activity's
 * indeterminate progress for any positive count and hides it for zero.
 */
package org.lanreren.core;

/**
 * Shows the busy indicator while pages are being decoded (run on the UI thread).
 */
final class ShowProgressTask implements Runnable {
    private final BaseViewerActivity activity;
    private final int decoding;

    ShowProgressTask(BaseViewerActivity activity, int decoding) {
        this.activity = activity;
        this.decoding = decoding;
    }

    public final void run() {
        activity.setProgressBarIndeterminateVisibility(decoding > 0);
    }
}
