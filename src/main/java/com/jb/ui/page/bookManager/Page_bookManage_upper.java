/*
 * Handles touches on the book-manager layer while a book popup is dragged. Each press records its
 * position and clears Page_bookManager.selectedIndex. showPopupAtTouch then sets the shared static
 * isDragging flag and shows the BookManagePopup there. While the flag is set, moves drive both the
 * popup and manager.dragTo. Release clears the flag, dismisses the popup, ends the drag and
 * refreshes the book grid.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jb.gobook.GOBook;

public class Page_bookManage_upper extends RelativeLayout {
	private float downX,downY;
	/**
	 * This must be assigned before a drag reaches a move or release, since both paths call it
	 * directly.
	 */
	public Page_bookManager manager;

	public Page_bookManage_upper(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:{
				Page_bookManager.selectedIndex = -1;
				downX = x;
				downY = y;
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				downX = x;
				downY = y;
				if (Page_bookManager.isDragging) {
					BookManagePopup.getInstance(GOBook.getInstance()).moveTo((int)x, (int)y);
					manager.dragTo((int)x, (int)y);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {//drag
				if (Page_bookManager.isDragging) {//if popup window is dragging
					Page_bookManager.isDragging = false;// drag stop
					if(BookManagePopup.getInstance(GOBook.getInstance()).popupWindow.isShowing()) {
						BookManagePopup.getInstance(GOBook.getInstance()).popupWindow.dismiss();
					}
					manager.endDrag();
					manager.bookGrid.refresh();
				}
				break;
			}
		}
		return true;
	}
	/**
	 * Uses the last recorded press or move position, so call it while the finger is down. The
	 * popup is shown only if it is not already showing.
	 */
	public final void showPopupAtTouch(){
		Page_bookManager.isDragging = true;//the myPopup is enable
		int x = (int)downX;
		int y = (int)downY;
		if(!BookManagePopup.getInstance(GOBook.getInstance()).popupWindow.isShowing()) {
			BookManagePopup.getInstance(GOBook.getInstance()).showAt(GOBook.getInstance().mainView, x, y);
		}
	}

	/**
	 * The press is recorded here too, because presses consumed by child views never reach
	 * onTouchEvent. Returning true while dragging routes the rest of the gesture to this layout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Page_bookManager.selectedIndex = -1;
				downX = x;
				downY = y;
			break;
		}
		if (Page_bookManager.isDragging) {
			return true;
		}
		return false;
	}
}
