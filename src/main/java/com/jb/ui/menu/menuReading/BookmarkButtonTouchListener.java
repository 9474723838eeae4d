package com.jb.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

/**
 * Toggles the bookmark when the finger lifts (action 1 is ACTION_UP). Adding uses action 2 in
 * reading mode 2 and action 3 otherwise; removing uses 5 or 4. The flag is flipped and the button
 * icon redrawn. Returning false leaves the event unconsumed.
 */
final class BookmarkButtonTouchListener implements View.OnTouchListener {
    private TopMenu_R menu;

    BookmarkButtonTouchListener(TopMenu_R topMenu_R) {
        this.menu = topMenu_R;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            if (!menu.bookmarked) {
                if (menu.readingMode == 2) {
                    menu.controller.performAction(2);
                } else {
                    menu.controller.performAction(3);
                }
                menu.bookmarked = true;
            } else {
                if (menu.readingMode == 2) {
                    menu.controller.performAction(5);
                } else {
                    menu.controller.performAction(4);
                }
                menu.bookmarked = false;
            }
            menu.updateBookmarkButton();
        }
        return false;
    }
}
