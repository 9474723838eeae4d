/*
 * Drives page-turn animation for a CurlView through messages that re-post themselves on a Looper.
 * Message 1 starts a slide toward the target point and 2 steps it. Message 3 steps a free fling.
 * Messages 5 and 6 fake a press near the bottom and then fling. The 2 and 3 loops end in
 * animateTurn, which rotates the view's three page slots when the turn matches the one chosen on
 * press, and always turns touch back on.
 */
package com.jb.book.page;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AnimHandler extends Handler {

	private CurlView owner;

	AnimHandler(CurlView view, Looper loop) {
		super(loop);
		this.owner = view;
	}

	/**
	 * Stops the message-2 loop, which checks flipDone, and commits any turn still pending before
	 * its state is cleared.
	 */
	private void finishFling() {
		owner.flipDone = true;
		if (0 != owner.flipState) {
			animateTurn(owner.flipState);
			owner.flipState = 0;
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any message that arrives while a step vector is set blocks touch until animateTurn turns
		// it back on.
		if (0.0 != owner.dragX || 0.0 != owner.dragY) {
			owner.touchEnabled = false;
		}
		int width = CurlView.viewWidth, height = CurlView.viewHeight;
		switch (msg.what) {
		case 1:
			owner.flipDone = false;
			// Each step is a seventh of the gap, so the slide lands in about seven steps: fingerX
			// 60 toward targetX 480 moves 60 px per message. A positive x step picks backState.
			owner.dragX = (owner.targetX - owner.fingerX) / 7.0f;
			owner.dragY = (owner.targetY - owner.fingerY) / 7.0f;
			owner.flipState = owner.dragX > 0.0f ? owner.backState : owner.forwardState;
			// Drops any queued step so that only one loop runs.
			owner.animHandler.removeMessages(2);
			sendEmptyMessage(2);
			break;
		case 5:
			TextSelection.clearSelection(CurlView.pageEntries, TextSelection.selection);
			owner.idle = true;
			owner.animHandler.finishFling();
			owner.resetDrag();
			// Case 5 simulates a press at x 70, then calls fling(false).
			owner.fingerX = 70.0f;
			owner.fingerY = height - 50;
			CurlView.startCurl(owner, owner.fingerX, owner.fingerY);
			if (CurlView.zoneAt((int) owner.fingerX, (int) owner.fingerY, false) == 2) {
				owner.flipState = owner.backState;
			} else {
				owner.flipState = owner.forwardState;
			}
			owner.scrollDistance = owner.flipState;
			CurlView.fling(owner, false);
			break;
		case 6:
			TextSelection.clearSelection(CurlView.pageEntries, TextSelection.selection);
			owner.idle = true;
			owner.animHandler.finishFling();
			owner.resetDrag();
			// Case 6 simulates a press right of centre near the bottom, e.g. (270, 750) on a
			// 480x800 view, then calls fling(true).
			owner.fingerX = (width / 2) + 30;
			owner.fingerY = height - 50;
			CurlView.startCurl(owner, owner.fingerX, owner.fingerY);
			if (CurlView.zoneAt((int) owner.fingerX, (int) owner.fingerY, false) == 2) {
				owner.flipState = owner.backState;
			} else {
				owner.flipState = owner.forwardState;
			}
			owner.scrollDistance = owner.flipState;
			CurlView.fling(owner, true);
			break;
		case 2:
			if (!owner.flipDone) {
				owner.fingerX += owner.dragX;
				owner.fingerY += owner.dragY;
				// Are we done animating?
				if (owner.dragX > 0.0f && owner.fingerX >= owner.targetX
						|| owner.dragX < 0.0f && owner.fingerX <= owner.targetX) {
					animateTurn(owner.flipState);
					break;
				}
				owner.invalidate();
				sendEmptyMessage(2);
			}
			break;
		case 3:
			if (0.0 == owner.dragX && 0.0 == owner.dragY)
				break;
			owner.fingerX += owner.dragX;
			owner.fingerY += owner.dragY;
			// A slow downward move that ends within 2 px of the bottom snaps to the edge so the
			// loop can finish.
			if (owner.dragY < 2.0f && owner.dragY > 0.0f && owner.fingerY < height
					&& owner.fingerY > (height - 2)) {
				owner.fingerY = height;
			}
			// The turn ends once x leaves (0.5, width) and y is outside (0, height) or has stopped
			// moving. The non-short-circuit | evaluates both sides.
			boolean done = !((owner.fingerX < width && owner.fingerX > 0.5)
					| (owner.fingerY < height && owner.fingerY > 0.0f && owner.dragY != 0.0f));
			if (!done) {
				owner.invalidate();
				sendEmptyMessage(3);
			} else {
				owner.flipState = owner.dragX > 0.0f ? owner.backState : owner.forwardState;
				animateTurn(owner.flipState);
			}
			break;

		default:
			break;
		}
	}

	private void animateTurn(int target) {
		// Page slots are committed only when flipState still equals the choice stored in
		// scrollDistance on press. Otherwise the view is only reset.
		if (owner.scrollDistance == owner.flipState) {
			owner.idle = true;
			if (owner.backState == target) {
				// Back turn: nextPage moves into prevPage, currentPage becomes nextPage, and the
				// currentPage slot is emptied.
				if (null != owner.currentPage) {
					if (null != owner.prevPage) {
						owner.prevPage.getBookTitle();
					}
					owner.prevPage = owner.nextPage;
					owner.nextPage = owner.currentPage;
					PageView2.pendingIndex = CurlView.pageStart;
					// pageEntries follows the new current page; endLine is its last index,
					// or 0 when it has no lines.
					CurlView.pageEntries = owner.nextPage.lines2;
					if (null != CurlView.pageEntries) {
						owner.nextPage.endLine = CurlView.pageEntries.size() - 1;
					} else {
						owner.nextPage.endLine = 0;
					}
					owner.currentPage = null;
				}
				owner.readerListener.onPageUp();
				TextSelection.pageIndex--;
			} else if (owner.forwardState == target) {
				// Forward turn shifts the other way: nextPage moves into currentPage, prevPage
				// becomes nextPage, and prevPage is emptied.
				if (null != owner.prevPage) {
					if (null != owner.currentPage) {
						owner.currentPage.getBookTitle();
					}
					owner.currentPage = owner.nextPage;
					owner.nextPage = owner.prevPage;
					PageView2.pendingIndex = CurlView.pageStart;
					CurlView.pageEntries = owner.nextPage.lines2;
					if (null != CurlView.pageEntries) {
						owner.nextPage.endLine = CurlView.pageEntries.size() - 1;
					} else {
						owner.nextPage.endLine = 0;
					}
					owner.prevPage = null;
				}
				owner.readerListener.onPageDown();
				TextSelection.pageIndex++;
			}
			// Each flag says whether the slot on that side holds a page with at least one line.
			owner.hasPrevious = (null != owner.currentPage && owner.currentPage.lineCount > 0);
			owner.hasNext = (null != owner.prevPage && owner.prevPage.lineCount > 0);
		}
		owner.resetDrag();
		owner.invalidate();
		owner.touchEnabled = true;
	}

}
