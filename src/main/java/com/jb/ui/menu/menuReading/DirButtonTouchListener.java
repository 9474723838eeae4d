package com.jb.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the finger lifts, asks the controller for action 0 in reading mode 2 and action 1
 * otherwise, then redraws the bookmark button. It leaves the bookmarked flag as it is and returns
 * false.
 */
final class DirButtonTouchListener implements View.OnTouchListener {
    private TopMenu_R menu;

    DirButtonTouchListener(TopMenu_R topMenu_R) {
        this.menu = topMenu_R;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            if (menu.readingMode == 2) {
                menu.controller.performAction(0);
            } else {
                menu.controller.performAction(1);
            }
            menu.updateBookmarkButton();
        }
        return false;
    }
}
