/*
 * Turns touch gestures on a scrolling PageView into text-selection, highlight, page-step and
 * scroll actions. Touch points become content coordinates by subtracting viewLeft from x and
 * adding ReaderView.scrollY minus pendingIndex to y. Shared selection state lives in ReaderView
 * statics. When selectionMode is 0, a press outside the selection clears it; other values let
 * taps, long presses and flings select text, change pages or fling the view.
 */
package com.jb.book.page;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jb.book.config.Settings2;
import com.jb.book.layout.Mark;
import com.jb.book.layout.ReaderControl;

final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

	private PageView owner;


	ReaderGestureListener(PageView view) {
		this.owner = view;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Remembers whether this press interrupted a running animation, so the tap that follows is
		// ignored.
		owner.unusedFlag = false;
		if (null != owner.animTask) {
			owner.unusedFlag = true;
		}
		owner.stopFling();
		PageView.clearFlinging(owner);
		// A press outside the selection clears it and sets selectionActive, which blocks the tap
		// handler for as long as it stays set.
		if (0 == ReaderView.selectionMode) {
			if (!ReaderView.isPointInSelection((int) event.getX() - owner.viewLeft,
					(int) (event.getY() + ReaderView.scrollY - ReaderView.pendingIndex),
					owner.pageState.lines, ReaderView.selection, owner.textPaint)) {
				ReaderView.selectionActive = true;
				ReaderView.clearSelection(owner.pageState.lines, ReaderView.selection);
				ReaderView.showHandles = true;
				owner.postInvalidate();
			}
		}
		// The arrow counts as pressed only when it is shown, in range and hit.
		if (owner.hasArrow && owner.isArrowInRange()
				&& owner.arrowRect.contains((int)event.getX(), (int)event.getY())) {
			owner.arrowPressed = true;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Long-press selection runs only while Settings2.vibrateEnabled is true. A word hit is
		// tried first, then a line hit. Only a line hit vibrates (50 ms wait, 50 ms buzz, no
		// repeat), hides the handles and sets selectionMode to 0.
		if (Settings2.vibrateEnabled) {
			if (0 != ReaderView.selectionMode && null != owner.pageState.lines) {
				if (!ReaderView.selectAtPoint((int) e.getX() - owner.viewLeft,
						(int) e.getY() + ReaderView.scrollY - ReaderView.pendingIndex,
						owner.pageState.lines, owner.pageState.startLine, owner.pageState.endLine,
						ReaderView.selection)) {
					if (ReaderView.selectLineAtPoint((int) e.getX() - owner.viewLeft,
							(int) e.getY() + ReaderView.scrollY - ReaderView.pendingIndex,
							owner.pageState.lines, owner.pageState.startLine, owner.pageState.endLine,
							ReaderView.selection, owner.textPaint)) {
						((Vibrator) (ReaderControl.getInstance().callback.getContext())
								.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 50L, 50L },
										-1);
						ReaderView.showHandles = false;
						ReaderView.selectionMode = 0;
						owner.postInvalidate();
					}
				}
			}
		}
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		// Taps are skipped when the press stopped an animation or a selection is active. A
		// highlight under the finger takes priority and opens its note.
		if (!owner.unusedFlag && !ReaderView.selectionActive) {
			Mark highlight = ReaderView.getHighlightAt(
					(int) event.getX(), (int) event.getY());
			if (null != highlight) {
				owner.pageState.selectHighlight(highlight.id);
				owner.pageState.showNoteDialog();				
			} else {
				if (ReaderView.selectionMode == 0) {
					if (!ReaderView.isPointInSelection(
							(int) event.getX() - owner.viewLeft, 
							(int) (event.getY() + ReaderView.scrollY - ReaderView.pendingIndex),
							owner.pageState.lines, ReaderView.selection, owner.textPaint)) {						
						ReaderView.clearSelection(owner.pageState.lines, 
								ReaderView.selection);
						owner.postInvalidate();
					}
				} else {
					// A selectable point sets mode 1 and scrolls to it. Otherwise the mode becomes
					// -1 and the tap region picks the action: 1 calls controller.onPrevPage, 2
					// calls flingPage(false), 3 calls flingPage(true), and any other region does
					// nothing.
					if (ReaderView.selectAtPoint((int) event.getX() - owner.viewLeft,
							(int) event.getY() + ReaderView.scrollY - ReaderView.pendingIndex,
							owner.pageState.lines, owner.pageState.startLine, owner.pageState.endLine,
							ReaderView.selection)) {
						ReaderView.selectionMode = 1;
						owner.pageState.scrollToSelection(1);
					} else {						
						ReaderView.selectionMode = -1;
						switch (PageView.hitRegion((int) event.getX(), (int) event.getY())) {
						case 1:
							if (null != owner.controller) {
								owner.controller.onPrevPage();
							}
							break;
						case 2:
							owner.flingPage(false);
							break;
						case 3:
							owner.flingPage(true);
							break;
						default:
							break;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (null != owner.pageState.lines) {
			if (0 != ReaderView.selectionMode) {
				owner.stopFling();
				// Speed is the vector length. Duration is 1000 times speed divided by
				// scrollFriction, and direction is -velocityY over speed. For example, velocityY
				// -1200 with no x speed gives speed 1200 and direction 1, and with scrollFriction
				// 2400 the duration is 500. A zero velocityY uses 1, which also avoids 0/0 when
				// both speeds are zero.
				float vel = (float) Math.hypot(velocityX, velocityY);
				owner.animDuration = (int) (1000 * vel / owner.scrollFriction);
				owner.initialVelocity = vel;
				owner.flingDirection = velocityY == 0 ? 1.0f : -velocityY / vel;
				PageView.startFling(owner);
				owner.invalidate();
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (null != owner.pageState.lines) {
			if (ReaderView.showHandles) {
				int offset = ReaderView.scrollY;
				// distanceY is cast to int before the sign test, so moves under 1 px in either
				// direction change nothing.
				if ((int) distanceY < 0) {
					offset = (int) (offset + distanceY);
					// Moving past minOffset steps to the previous page and marks the top instead
					// of scrolling. Moving past maxOffset does the same for the next page and the
					// bottom.
					if (offset < owner.minOffset) {
						PageView.settings.prevPage();
						PageView.markTopReached();
						owner.updateProgress();
						return true;
					}
				} else if ((int) distanceY > 0) {
					offset = (int) (offset + distanceY);
					if (offset > owner.maxOffset) {
						PageView.settings.nextPage();
						PageView.markBottomReached();
						owner.updateProgress();
						return true;
					}
				}
				// scrollBy runs before the new offset is stored, because the change is computed
				// against the old value.
				if (offset != ReaderView.scrollY) {
					owner.scrollBy(offset - ReaderView.scrollY);
					ReaderView.scrollY = offset;
				}
				owner.invalidate();
			}
		}
		return true;
	}
}
