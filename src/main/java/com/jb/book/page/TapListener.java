package com.jb.book.page;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The current page view gets the first chance to handle each press, tap and long press.
 */
final class TapListener extends GestureDetector.SimpleOnGestureListener {

    private PageFlipView owner;

    TapListener(PageFlipView view) {
        this.owner = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (null != owner.currentView) {
            if (owner.currentView.handleTouchPress(e, owner.viewMode, owner.paint, owner, null)) {
                return true;
            }
            owner.touching = true;
            owner.resetState();
            owner.touchX = e.getX();
            owner.touchY = e.getY();
            // Clamps the press to 10 px inside every edge, e.g. x 2 on a 480-wide view becomes 10
            // and x 478 becomes 470.
            owner.touchX = Math.max(10.0f, Math.min(PageFlipView.viewWidth - 10, owner.touchX));
            owner.touchY = Math.max(10.0f, Math.min(PageFlipView.viewHeight - 10, owner.touchY));
            owner.computeCorner(owner.touchX, owner.touchY);
            // When flipping is not enabled, the state is reset but turnMode is saved around
            // resetState so it survives.
            if (!this.owner.isFlipEnabled()) {
                int mode = PageFlipView.turnMode;
                owner.resetState();
                PageFlipView.turnMode = mode;
            } else {
                // Zone 2 arms the forward target and any other zone the backward one. lastTarget
                // keeps it so animateTurn commits only a matching turn.
                if (PageFlipView.getZone((int) owner.touchX, (int) owner.touchY, false) == 2) {
                    owner.pendingTarget = owner.forwardTarget;
                } else {
                    owner.pendingTarget = owner.backwardTarget;
                }
                owner.lastTarget = owner.pendingTarget;
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!owner.currentView.handleTouchStart(e, owner.viewMode, owner.paint, 0)) {
            owner.clearTouchState();
            // The zone is computed with true here but with false in onDown and onFling.
            int zone = PageFlipView.getZone((int) e.getX(), (int) e.getY(), true);
            if (zone == 1) {
                if (owner.pageListener != null) {
                    owner.pageListener.onPrevPage();
                }
            } else if ((!TextSelection.isDirtyFlag || !TextSelection.enabled) && PageFlipView.isFlipAllowed() && this.owner.canFlip() && PageView2.selectionMode != 1) {
                if (zone == 2 || zone == 3) {
                    // ready is cleared before finishFlip; animateTurn sets it back once the turn
                    // ends.
                    owner.ready = false;
                    this.owner.finishFlip(zone == 3);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        owner.currentView.handleLongPress(e, owner.viewMode, owner.paint, 0);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Any drag over loaded lines drops selection mode to -1 and records that scrolling
        // happened.
        if (null != PageFlipView.sharedLines) {
            if (PageView2.selectionMode != 0) {
                PageFlipView.scrolledFlag = true;
                PageView2.selectionMode = -1;
            }
        }
        owner.touching = false;
        // Follows the finger only after onDown stored a positive touch point and while turnMode is
        // non-negative.
        if (PageFlipView.turnMode >= 0 && owner.touchX > 0.0f && owner.touchY > 0.0f) {
            float x0 = e2.getX();
            float y0 = Math.min(PageFlipView.viewHeight - 10, Math.max(10.0f, e2.getY()));
            // Radius limit: the full width in landscape, otherwise the shorter side minus 30, e.g.
            // 320x480 gives 290.
            float r = PageFlipView.viewWidth > PageFlipView.viewHeight ? PageFlipView.viewWidth : Math.min(PageFlipView.viewWidth, PageFlipView.viewHeight) - 30;
            if (PageFlipView.turnMode == 1 || PageFlipView.turnMode == 0) {
                // Modes 0 and 1 pull the point back onto a circle of radius r around the top-left
                // corner. With r 290, point (300, 400) has length 500 and becomes (174, 232).
                float k = (float) Math.sqrt((double) ((x0 * x0) + (y0 * y0)));
                if (k >= r) {
                    x0 = (x0 * r) / k;
                    y0 = (y0 * r) / k;
                }
            } else if (PageFlipView.turnMode == 3 || 4 == PageFlipView.turnMode) {
                // Modes 3 and 4 do the same around the bottom-left corner.
                float k2 = (float) Math.sqrt((double) ((x0 * x0) + ((PageFlipView.viewHeight - y0) * (PageFlipView.viewHeight - y0))));
                if (k2 >= r) {
                    y0 = PageFlipView.viewHeight - (((PageFlipView.viewHeight - y0) * r) / k2);
                    x0 = (x0 * r) / k2;
                }
            } else if (2 == PageFlipView.turnMode || 5 == PageFlipView.turnMode) {
                // Modes 2 and 5 turn the distance from height/zoomFactor into a slide capped at
                // maxSlide. The corner is pinned bottom-right above that line and top-right below
                // it.
                if (y0 <= PageFlipView.viewHeight / PageFlipView.zoomFactor) {
                    y0 = (((PageFlipView.viewHeight / PageFlipView.zoomFactor) - y0) / PageFlipView.zoomFactor) <= PageFlipView.maxSlide ? PageFlipView.viewHeight - (((PageFlipView.viewHeight / PageFlipView.zoomFactor) - y0) / PageFlipView.zoomFactor) : PageFlipView.viewHeight - PageFlipView.maxSlide;
                    owner.cornerPoint.x = (float) PageFlipView.viewWidth;
                    owner.cornerPoint.y = (float) PageFlipView.viewHeight;
                } else {
                    y0 = ((y0 - (PageFlipView.viewHeight / PageFlipView.zoomFactor)) / PageFlipView.zoomFactor) <= PageFlipView.maxSlide ? (y0 - (PageFlipView.viewHeight / PageFlipView.zoomFactor)) / PageFlipView.zoomFactor : PageFlipView.maxSlide;
                    owner.cornerPoint.x = (float) PageFlipView.viewWidth;
                    owner.cornerPoint.y = 0.0f;
                }
                // Shifts x left by edgeOffset but keeps it at least 10.
                x0 -= PageFlipView.edgeOffset;
                if (x0 < 10.0f) {
                    x0 = 10.0f;
                }
            }
            owner.touchX = x0;
            owner.touchY = y0;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Flings are always consumed. They turn pages only outside text selection with a non-zero
        // selectionMode: leftward from zone 3 calls finishFlip(true), rightward from zone 2 calls
        // finishFlip(false). Speeds up to 50 px/s are ignored.
        if (!TextSelection.enabled) {
            if (PageView2.selectionMode != 0) {
                if (Math.abs(velocityX) > 50.0f) {
                    if (PageFlipView.getZone((int) e1.getX(), (int) e1.getY(), false) == 3 && velocityX < -50.0f) {
                        this.owner.finishFlip(true);
                    } else if (PageFlipView.getZone((int) e1.getX(), (int) e1.getY(), false) == 2 && velocityX > 50.0f) {
                        this.owner.finishFlip(false);
                    }
                }
                return true;
            }
        }
        return true;
    }
}
