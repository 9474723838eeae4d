/*
 * Chooses turn mode 1: records it on the settings page as pending, redraws the mode buttons, and
 * copies it into Settings2.scrollLimit.
 */
package com.jb.ui.menu.systemSet;

import android.view.View;

import com.jb.book.config.Settings2;

final class NightModeClickListener2 implements View.OnClickListener {
    private SystemSetPage page;

    NightModeClickListener2(SystemSetPage page) {
        this.page = page;
    }

    public final void onClick(View view) {
        this.page.pendingTurnMode = 1;
        this.page.updateTurnModeView(1);
        Settings2.scrollLimit = this.page.pendingTurnMode;
    }
}
