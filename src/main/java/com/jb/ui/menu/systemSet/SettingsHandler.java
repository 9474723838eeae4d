/*
 * Applies theme-grid updates on the thread whose looper this Handler was created on, so download
 * threads can post what 0 for a full adapter refresh or what 1 for a redraw only; other codes are
 * ignored.
 */
package com.jb.ui.menu.systemSet;

import android.os.Handler;
import android.os.Message;

final class SettingsHandler extends Handler {
    private SystemSetPage page;

    SettingsHandler(SystemSetPage systemSetPage) {
        this.page = systemSetPage;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                this.page.themeGridView.refresh();
                return;
            case 1:
                this.page.themeGridView.invalidate();
                return;
            default:
                return;
        }
    }
}
