/*
 * Looks up the label menu item with a given action in LabelMenuView.items. It then sends a down
 * and an up touch at the item's horizontal middle to the menu view in the latest popup window.
 */
package com.jb.ui.menu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.jb.book.page.PageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test helper: taps an item of the label menu that is showing, as a finger would. */
public final class LabelMenuProbe {
    private LabelMenuProbe() {
    }

    /** Taps the item whose action (PageInfo.pageIndex) is given; false when the menu has no such item. */
    public static boolean tap(int action) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both the menu's showing flag and the latest popup's content are checked, so a popup of
        // another kind gives false instead of a failed cast.
        if (!LabelMenuView.isShowing() || !(popup.getContentView() instanceof LabelMenuView)) {
            return false;
        }
        for (Object o : LabelMenuView.items) {
            PageInfo item = (PageInfo) o;
            if (item.pageIndex == action) {
                // startOffset and endOffset act as the item's horizontal span; for example, an
                // item from 100 to 200 is tapped at x 150.
                float x = (item.startOffset + item.endOffset) / 2f;
                long t = SystemClock.uptimeMillis();
                LabelMenuView view = (LabelMenuView) popup.getContentView();
                // Both events go straight to onTouchEvent, 50 ms apart at y 30, without being
                // dispatched through the window.
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
                view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
                return true;
            }
        }
        return false;
    }
}
