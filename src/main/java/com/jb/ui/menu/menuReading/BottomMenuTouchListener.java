package com.jb.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into menu choices. On press it works out the column under the finger and redraws
 * the highlight, and on release it runs that item's action through the controller. It always
 * returns false.
 */
final class BottomMenuTouchListener implements View.OnTouchListener {
    private BottomMenu_R menu;

    BottomMenuTouchListener(BottomMenu_R bottomMenu_R) {
        this.menu = bottomMenu_R;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                // Map the touch x position to the item column
                if (menu.items != null && menu.items.size() != 0) {
                    // Column width is the grid width divided by the item count, for example 480 /
                    // 5 = 96, so x = 200 gives index 2.
                    menu.selectedIndex = ((int) event.getX()) / (menu.width / menu.items.size());
                    // Integer division can push the index past the end: with width 482 and 5
                    // items, x = 481 gives 5, so no refresh happens.
                    if (menu.selectedIndex < menu.items.size()) {
                        menu.refreshAdapter();
                    }
                }
                return false;
            case 1:
                // An index left out of range by the press step, or still -1, runs no action when
                // the finger lifts.
                if (menu.items != null && menu.selectedIndex >= 0 && menu.selectedIndex < menu.items.size()) {
                    menu.controller.performAction(((MenuItem2) menu.items.get(menu.selectedIndex)).actionId);
                }
                return false;
            default:
                return false;
        }
    }
}
