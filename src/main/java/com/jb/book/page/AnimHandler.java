package com.jb.book.page;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Re-posts messages to itself on the given looper: 1 starts a move toward the target, 2 and 3 step
 * it, 5 and 6 start fixed-point turns.
 */
final class AnimHandler extends Handler {

	private PageFlipView owner;

	AnimHandler(PageFlipView view, Looper loop) {
		super(loop);
		this.owner = view;
	}

	/**
	 * Marks the move settled, so queued message 2 stops stepping, then commits any pending turn
	 * once and clears it.
	 */
	private void finishFling() {
		owner.settled = true;
		if (0 != owner.pendingTarget) {
			animateTurn(owner.pendingTarget);
			owner.pendingTarget = 0;
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any non-zero step means a move is under way, so the view is not ready.
		if (0.0 != owner.stepX || 0.0 != owner.stepY) {
			owner.ready = false;
		}
		int width = PageFlipView.viewWidth, height = PageFlipView.viewHeight;
		switch (msg.what) {
		case 1:
			owner.settled = false;
			// Seven equal steps cover the distance, e.g. from x 100 to 450 is 50 per message.
			owner.stepX = (owner.targetX - owner.touchX) / 7.0f;
			owner.stepY = (owner.targetY - owner.touchY) / 7.0f;
			owner.pendingTarget = owner.stepX > 0.0f ? owner.forwardTarget : owner.backwardTarget;
			// Drops queued steps so only one stepping chain runs.
			owner.animHandler.removeMessages(2);
			sendEmptyMessage(2);
			break;
		case 5:
			owner.clearScreen();
			owner.touching = true;
			owner.animHandler.finishFling();
			owner.resetState();
			// Case 5 simulates a press at x 70, then calls finishFlip(false).
			owner.touchX = 70.0f;
			owner.touchY = width - 50;
			owner.computeCorner(owner.touchX, owner.touchY);
			if (PageFlipView.getZone((int) owner.touchX, (int) owner.touchY, false) == 2) {
				owner.pendingTarget = owner.forwardTarget;
			} else {
				owner.pendingTarget = owner.backwardTarget;
			}
			owner.lastTarget = owner.pendingTarget;
			owner.finishFlip(false);
			break;
		case 6:
			owner.clearScreen();
			owner.touching = true;
			owner.animHandler.finishFling();
			owner.resetState();
			// Case 6 simulates a press right of centre near the bottom, e.g. (270, 750) on a
			// 480x800 view, then calls finishFlip(true).
			owner.touchX = (width / 2) + 30;
			owner.touchY = height - 50;
			owner.computeCorner(owner.touchX, owner.touchY);
			if (PageFlipView.getZone((int) owner.touchX, (int) owner.touchY, false) == 2) {
				owner.pendingTarget = owner.forwardTarget;
			} else {
				owner.pendingTarget = owner.backwardTarget;
			}
			owner.lastTarget = owner.pendingTarget;
			owner.finishFlip(true);
			break;
		case 2:
			if (!owner.settled) {
				owner.touchX += owner.stepX;
				owner.touchY += owner.stepY;
				// Are we done animating?
				if (owner.stepX > 0.0f && owner.touchX >= owner.targetX
						|| owner.stepX < 0.0f && owner.touchX <= owner.targetX) {
					// Only x is checked against the target; no further step message is posted once
					// it is reached or passed.
					animateTurn(owner.pendingTarget);
					break;
				}
				owner.invalidate();
				sendEmptyMessage(2);
			}
			break;
		case 3:
			if (0.0 == owner.stepX && 0.0 == owner.stepY)
				break;
			owner.touchX += owner.stepX;
			owner.touchY += owner.stepY;
			// A small downward step landing within 2 px of the bottom snaps y to height, which
			// ends vertical motion.
			if (owner.stepY < 2.0f && owner.stepY > 0.0f && owner.touchY < height
					&& owner.touchY > (height - 2)) {
				owner.touchY = height;
			}
			// Continues while x is inside (0.5, width), or while y is inside (0, height) with
			// vertical motion.
			boolean done = !((owner.touchX < width && owner.touchX > 0.5)
					| (owner.touchY < height && owner.touchY > 0.0f && owner.stepY != 0.0f));
			if (!done) {
				owner.invalidate();
				sendEmptyMessage(3);
			} else {
				// The direction of the finished move picks the target: positive stepX gives
				// forward, otherwise backward.
				owner.pendingTarget = owner.stepX > 0.0f ? owner.forwardTarget : owner.backwardTarget;
				animateTurn(owner.pendingTarget);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Commits the turn only when the pending target still matches the one armed at the press;
	 * otherwise it just resets, redraws and sets ready.
	 */
	private void animateTurn(int target) {
		if (owner.lastTarget == owner.pendingTarget) {
			owner.touching = true;
			// Forward: next becomes current and the old previous view is recycled. onPageUp is
			// called and pageIndex goes down by one.
			if (owner.forwardTarget == target) {
				if (null != owner.nextView) {
					if (null != owner.prevView) {
						owner.prevView.recycle();
					}
					owner.prevView = owner.currentView;
					owner.currentView = owner.nextView;
					PageView2.pageKind = PageFlipView.defaultKind;
					// sharedLines follows the new current page; lastLineIndex is its last index,
					// or 0 when it has no lines.
					PageFlipView.sharedLines = owner.currentView.lines2;
					if (null != PageFlipView.sharedLines) {
						owner.currentView.lastLineIndex = PageFlipView.sharedLines.size() - 1;
					} else {
						owner.currentView.lastLineIndex = 0;
					}
					owner.nextView = null;
				}
				// The listener and pageIndex update even when there was no neighbouring view to
				// swap in.
				owner.listener.onPageUp();
				TextSelection.pageIndex--;
			} else if (owner.backwardTarget == target) {
				if (null != owner.prevView) {
					if (null != owner.nextView) {
						owner.nextView.recycle();
					}
					owner.nextView = owner.currentView;
					owner.currentView = owner.prevView;
					PageView2.pageKind = PageFlipView.defaultKind;
					PageFlipView.sharedLines = owner.currentView.lines2;
					if (null != PageFlipView.sharedLines) {
						owner.currentView.lastLineIndex = PageFlipView.sharedLines.size() - 1;
					} else {
						owner.currentView.lastLineIndex = 0;
					}
					owner.prevView = null;
				}
				owner.listener.onPageDown();
				TextSelection.pageIndex++;
			}
			// A neighbour counts only if it exists and has at least one line.
			owner.hasNext = (null != owner.nextView && owner.nextView.lineCount > 0);
			owner.hasPrev = (null != owner.prevView && owner.prevView.lineCount > 0);
		}
		owner.resetState();
		owner.invalidate();
		owner.ready = true;
	}

}
