/*
 * Handles gestures for a PageView3 that turns pages by tap zone or horizontal fling, not by
 * dragging. Presses go to the current page first, and only unconsumed presses set up a drag point.
 * Taps and flings then call finishPrevious or finishNext.
 */
package com.jb.book.page;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollListener extends GestureDetector.SimpleOnGestureListener {

    private PageView3 owner;

    ScrollListener(PageView3 view) {
        this.owner = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Ignored while the scroller is still moving or no page is loaded.
        if (owner.scroller.isFinished() && null != owner.currentPage) {
            if (owner.currentPage.handleTouchPress(e, owner.originX, owner.textPaint, null, owner)) {
                return true;
            }
            owner.resetDrag();
            owner.dragX = e.getX();
            owner.dragY = e.getY();
            // Clamps the start point 10 px inside each edge: on a 480-wide view, x 3 becomes 10
            // and x 475 becomes 470.
            owner.dragX = Math.max(10.0f, Math.min(PageView3.viewWidth - 10, owner.dragX));
            owner.dragY = Math.max(10.0f, Math.min(PageView3.viewHeight - 10, owner.dragY));
            PageView3.setupDrag(owner, owner.dragX, owner.dragY);
            // If flipping is refused, the drag is cleared but touchZone is kept.
            if (!PageView3.canFlip(this.owner)) {
                int mode = PageView3.touchZone;
                owner.resetDrag();
                PageView3.touchZone = mode;
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Acts only when selection is off and the page did not take the tap. Zone 1 calls
        // pageSource.onPrevPage, zone 2 calls finishPrevious and zone 3 calls finishNext.
        if (!TextSelection.enabled) {
            if (!this.owner.currentPage.handleTouchStart(e, this.owner.originX, this.owner.textPaint, 2)) {
                TextSelection.selectionMode = -1;
                int zone = PageView3.zoneAt((int) e.getX(), (int) e.getY());
                if (zone == 1) {
                    if (this.owner.pageSource != null) {
                        this.owner.pageSource.onPrevPage();
                    }
                } else if (zone == 2) {
                    this.owner.finishPrevious();
                } else if (zone == 3) {
                    this.owner.finishNext();
                } else if (TextSelection.isDirtyFlag && TextSelection.enabled) {
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        owner.currentPage.handleLongPress(e, owner.originX, owner.textPaint, 2);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only leaves selection mode on the first move; nothing follows the finger here.
        if (null != PageView3.pageEntries) {
            if (PageView2.selectionMode != 0) {
                PageView3.singlePage = true;
                PageView2.selectionMode = -1;
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (!TextSelection.enabled) {
            if (PageView2.selectionMode != 0) {
                // Needs horizontal speed above maxDrag and travel beyond cornerStep. A rightward
                // fling calls finishPrevious and a leftward one calls finishNext.
                if (Math.abs(velocityX) > PageView3.maxDrag) {
                    if (e2.getX() - e1.getX() > PageView3.cornerStep) {
                        this.owner.finishPrevious();
                    } else if (e1.getX() - e2.getX() > PageView3.cornerStep) {
                        this.owner.finishNext();
                    }
                }
                return true;
            }
        }
        return true;
    }
}
