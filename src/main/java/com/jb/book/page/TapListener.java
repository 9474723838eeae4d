/*
 * Handles gestures for a CurlView whose pages curl from a corner. A press the page does not take
 * records a clamped start point, starts the curl and picks backState or forwardState. Scrolls then
 * move the curl point within limits set by touchZone, and taps or flings in zones 2 and 3 call
 * CurlView.fling. AnimHandler finishes the turn, reading the flipState and scrollDistance set
 * here.
 */
package com.jb.book.page;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapListener extends GestureDetector.SimpleOnGestureListener {

    private CurlView owner;

    TapListener(CurlView view) {
        this.owner = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (null != owner.nextPage) {
            if (owner.nextPage.handleTouchPress(e, owner.originX, owner.textPaint, owner, null)) {
                return true;
            }
            // idle stays true until onScroll clears it.
            owner.idle = true;
            owner.resetDrag();
            owner.fingerX = e.getX();
            owner.fingerY = e.getY();
            // Clamps the start point 10 px inside each edge: on an 800-tall view, y 795 becomes
            // 790.
            owner.fingerX = Math.max(10.0f, Math.min(CurlView.viewWidth - 10, owner.fingerX));
            owner.fingerY = Math.max(10.0f, Math.min(CurlView.viewHeight - 10, owner.fingerY));
            CurlView.startCurl(owner, owner.fingerX, owner.fingerY);
            // When flipping is not enabled, the state is reset but touchZone is saved around
            // resetDrag so it survives.
            if (!CurlView.canStartCurl(this.owner)) {
                int mode = CurlView.touchZone;
                owner.resetDrag();
                CurlView.touchZone = mode;
            } else {
                // Zone 2 picks backState and every other zone picks forwardState. scrollDistance
                // keeps the choice, so animateTurn commits page slots only if flipState still
                // matches it.
                if (CurlView.zoneAt((int) owner.fingerX, (int) owner.fingerY, false) == 2) {
                    owner.flipState = owner.backState;
                } else {
                    owner.flipState = owner.forwardState;
                }
                owner.scrollDistance = owner.flipState;
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Acts only when the page does not take the tap. The zone here is computed with the true
        // flag, unlike on the press and fling paths.
        if (!owner.nextPage.handleTouchStart(e, owner.originX, owner.textPaint, 0)) {
            TextSelection.selectionMode = -1;
            int zone = CurlView.zoneAt((int) e.getX(), (int) e.getY(), true);
            if (zone == 1) {
                if (owner.pageListener != null) {
                    owner.pageListener.onPrevPage();
                }
            } else if ((!TextSelection.isDirtyFlag || !TextSelection.enabled) && CurlView.isTouchZoneValid() && this.owner.hasPageToFlip() && PageView2.selectionMode != 1) {
                if (zone == 2 || zone == 3) {
                    // touchEnabled is cleared before fling; animateTurn sets it back once the turn
                    // ends.
                    owner.touchEnabled = false;
                    CurlView.fling(this.owner, zone == 3);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        owner.nextPage.handleLongPress(e, owner.originX, owner.textPaint, 0);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (null != CurlView.pageEntries) {
            if (PageView2.selectionMode != 0) {
                CurlView.curlEnabled = true;
                PageView2.selectionMode = -1;
            }
        }
        owner.idle = false;
        // Follows the finger only after onDown stored a positive touch point and while touchZone is
        // non-negative.
        if (CurlView.touchZone >= 0 && owner.fingerX > 0.0f && owner.fingerY > 0.0f) {
            float x0 = e2.getX();
            float y0 = Math.min(CurlView.viewHeight - 10, Math.max(10.0f, e2.getY()));
            // r is the full width in landscape, else the shorter side minus 30; a 480x800 view
            // gives 450.
            float r = CurlView.viewWidth > CurlView.viewHeight ? CurlView.viewWidth : Math.min(CurlView.viewWidth, CurlView.viewHeight) - 30;
            // Modes 0 and 1 keep the point within r of the top-left corner by scaling it back onto
            // that circle. With r 450, (400, 600) lies 721.1 away, so it becomes about (249.6,
            // 374.4).
            if (CurlView.touchZone == 1 || CurlView.touchZone == 0) {
                float k = (float) Math.sqrt((double) ((x0 * x0) + (y0 * y0)));
                if (k >= r) {
                    x0 = (x0 * r) / k;
                    y0 = (y0 * r) / k;
                }
            } else if (CurlView.touchZone == 3 || 4 == CurlView.touchZone) {
                float k2 = (float) Math.sqrt((double) ((x0 * x0) + ((CurlView.viewHeight - y0) * (CurlView.viewHeight - y0))));
                if (k2 >= r) {
                    y0 = CurlView.viewHeight - (((CurlView.viewHeight - y0) * r) / k2);
                    x0 = (x0 * r) / k2;
                }
            } else if (2 == CurlView.touchZone || 5 == CurlView.touchZone) {
                // Modes 2 and 5 turn the distance from height/halfDivisor into a slide capped at
                // cornerLimit. The corner is pinned bottom-right above that line and top-right below
                // it.
                if (y0 <= CurlView.viewHeight / CurlView.halfDivisor) {
                    // With height 800 and halfDivisor 2 the line is at 400. y 300 gives (400 -
                    // 300) / 2 = 50, so y becomes 750 if cornerLimit is at least 50.
                    y0 = (((CurlView.viewHeight / CurlView.halfDivisor) - y0) / CurlView.halfDivisor) <= CurlView.cornerLimit ? CurlView.viewHeight - (((CurlView.viewHeight / CurlView.halfDivisor) - y0) / CurlView.halfDivisor) : CurlView.viewHeight - CurlView.cornerLimit;
                    owner.touchPoint.x = (float) CurlView.viewWidth;
                    owner.touchPoint.y = (float) CurlView.viewHeight;
                } else {
                    // Below the line, y 600 gives (600 - 400) / 2 = 100, kept when cornerLimit is
                    // at least 100.
                    y0 = ((y0 - (CurlView.viewHeight / CurlView.halfDivisor)) / CurlView.halfDivisor) <= CurlView.cornerLimit ? (y0 - (CurlView.viewHeight / CurlView.halfDivisor)) / CurlView.halfDivisor : CurlView.cornerLimit;
                    owner.touchPoint.x = (float) CurlView.viewWidth;
                    owner.touchPoint.y = 0.0f;
                }
                // Shifts x left by edgeSlop but keeps it at least 10.
                x0 -= CurlView.edgeSlop;
                if (x0 < 10.0f) {
                    x0 = 10.0f;
                }
            }
            // AnimHandler later steps the curl from these stored values.
            owner.fingerX = x0;
            owner.fingerY = y0;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Flings are always consumed. They turn pages only outside text selection with a non-zero
        // selectionMode: leftward from zone 3 calls fling(true), rightward from zone 2 calls
        // fling(false). Speeds up to 50 px/s are ignored.
        if (!TextSelection.enabled) {
            if (PageView2.selectionMode != 0) {
                if (Math.abs(velocityX) > 50.0f) {
                    if (CurlView.zoneAt((int) e1.getX(), (int) e1.getY(), false) == 3 && velocityX < -50.0f) {
                        CurlView.fling(this.owner, true);
                    } else if (CurlView.zoneAt((int) e1.getX(), (int) e1.getY(), false) == 2 && velocityX > 50.0f) {
                        CurlView.fling(this.owner, false);
                    }
                }
                return true;
            }
        }
        return true;
    }
}
