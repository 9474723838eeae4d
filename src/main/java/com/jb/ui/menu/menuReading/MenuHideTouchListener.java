package com.jb.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses the reading menu on any touch action, including press and move, and returns false so
 * the event is not consumed.
 */
final class MenuHideTouchListener implements View.OnTouchListener {
    private ReadingMenu controller;

    MenuHideTouchListener(ReadingMenu menu) {
        this.controller = menu;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.controller.dismiss();
        return false;
    }
}
