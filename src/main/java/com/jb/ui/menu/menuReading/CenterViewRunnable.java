package com.jb.ui.menu.menuReading;

import android.widget.RelativeLayout;

/**
 * Adds the controller's tip view to the controller's layout, sized to its content (-2 is
 * WRAP_CONTENT) and centered, whenever this Runnable runs.
 */
final class CenterViewRunnable implements Runnable {
    private ReadingMenu controller;

    CenterViewRunnable(ReadingMenu menu) {
        this.controller = menu;
    }

    @Override
    public final void run() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Center the view in its parent
        params.addRule(13);
        controller.layout.addView(controller.tipView, params);
    }
}
