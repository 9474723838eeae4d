/*
 * Switches the settings page to its reading tab: closes the theme popup if it is open, restyles
 * both tab buttons with the drawables given at construction, and puts readPage in the content
 * area.
 */
package com.jb.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.ui.menu.themeSet.ThemePopMenu;

final class NightThemeClickListener implements View.OnClickListener {
    private final Drawable dayBackground;
    private final Drawable nightBackground;
    private SystemSetPage page;

    NightThemeClickListener(SystemSetPage page, Drawable dayBackground, Drawable nightBackground) {
        this.page = page;
        this.dayBackground = dayBackground;
        this.nightBackground = nightBackground;
    }

    public final void onClick(View view) {
        if (ThemePopMenu.getInstance(this.page.context, ThemePopMenu.mode).popupWindow.isShowing()) {
            ThemePopMenu.getInstance(this.page.context, ThemePopMenu.mode).popupWindow.dismiss();
        }
        this.page.basicButton.setBackgroundDrawable(this.dayBackground);
        this.page.readButton.setBackgroundDrawable(this.nightBackground);
        // Clearing first detaches the basic page, so only one page shows at a time.
        this.page.parentLayout.removeAllViews();
        this.page.parentLayout.addView(this.page.readPage);
    }
}
