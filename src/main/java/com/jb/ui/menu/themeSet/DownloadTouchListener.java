/*
 * Download button of the theme popup: pressed drawable on ACTION_DOWN (0); on ACTION_UP (1) the
 * normal drawable, then downloadOrRemove starts the transfer only when the SD card is ready; the
 * popup closes either way.
 */
package com.jb.ui.menu.themeSet;

import android.view.MotionEvent;
import android.view.View;

import com.jb.gobook.R;

final class DownloadTouchListener implements View.OnTouchListener {
    private ThemePopMenu owner;

    DownloadTouchListener(ThemePopMenu themePopMenu) {
        this.owner = themePopMenu;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            view.setBackgroundResource(R.drawable.theme_download_sel);
        } else if (motionEvent.getAction() == 1) {
            view.setBackgroundResource(R.drawable.theme_download_n);
            // With no card there is nowhere under themeDir to save to, so the tap only closes the
            // popup.
            if (!ThemePopMenu.isSdCardReady()) {
                this.owner.popupWindow.dismiss();
            } else {
                this.owner.gridView.downloadOrRemove();
                this.owner.popupWindow.dismiss();
            }
        }
        return false;
    }
}
