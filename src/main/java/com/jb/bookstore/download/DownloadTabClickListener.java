/*
 * Switches the download screen to the downloading tab. It records mode 1 in the static
 * defaultMode, hides the finished list and clears its adapter, then shows the downloading list and
 * reloads its adapter or creates one on first use. Last, it swaps the two tabs' backgrounds and
 * text colors.
 */
package com.jb.bookstore.download;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.bookstore.Bookstore;

final class DownloadTabClickListener implements View.OnClickListener {
    private DownloadActivity activity;
    private final Drawable activeBackground;
    private final Drawable inactiveBackground;

    DownloadTabClickListener(DownloadActivity activity, Drawable activeBackground,
                                    Drawable inactiveBackground) {
        this.activity = activity;
        this.activeBackground = activeBackground;
        this.inactiveBackground = inactiveBackground;

    }

    @Override
    public final void onClick(View view) {
        DownloadActivity.defaultMode = 1;
        activity.loadedView.setVisibility(View.GONE);
        // Both lists are expected to hold DownloadListAdapter instances; a list with no adapter
        // yet is skipped.
        DownloadListAdapter adapter = (DownloadListAdapter) (activity.loadedList.getAdapter());
        if (null != adapter) {
            adapter.clearItems();
        }
        activity.loadingView.setVisibility(View.VISIBLE);
        adapter = (DownloadListAdapter) (activity.loadingList.getAdapter());
        if (null != adapter) {
            adapter.reload();
        } else {
            // On the first visit the new DownloadingAdapter is both the list's adapter and its
            // item click listener.
            adapter = new DownloadingAdapter(Bookstore.getInstance());
            activity.loadingList.setAdapter(adapter);
            activity.loadingList.setOnItemClickListener((DownloadingAdapter) (adapter));
        }
        // The yet tab takes the active background and highlight color, and the no tab takes the
        // inactive ones.
        activity.yetButton.setBackgroundDrawable(activeBackground);
        activity.yetText.setTextColor(0xFF2274B9);
        activity.noButton.setBackgroundDrawable(inactiveBackground);
        activity.noText.setTextColor(0xFF626262);
    }
}
