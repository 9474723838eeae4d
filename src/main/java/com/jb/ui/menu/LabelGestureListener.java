/*
 * Turns a single tap on the label menu into a page jump. It finds the label under the tap's x
 * coordinate and passes that PageInfo's pageIndex, with the menu's position, to the owner's
 * Annotator through setValue. Taps outside every label, or with no listener set, are still
 * reported as handled and do nothing.
 */
package com.jb.ui.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jb.book.page.PageInfo;

final class LabelGestureListener extends GestureDetector.SimpleOnGestureListener {
    private LabelMenuView owner;

    /** constructe a new gesture listener
     *  @param parent caller object
     */
    LabelGestureListener(LabelMenuView parent) {
        owner = parent;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        if (owner.listener != null) {
            int x1 = (int) ev.getX();
            int idx = LabelMenuView.indexAt(x1);
            if (idx != -1) {
                PageInfo pi = (PageInfo) LabelMenuView.items.get(idx);
                owner.listener.setValue(pi.pageIndex, owner.position);
            }
        }
        return true;
    }
}
