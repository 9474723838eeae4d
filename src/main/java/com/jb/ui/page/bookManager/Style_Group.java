package com.jb.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jb.gobook.GOBook;
import com.jb.ui.page.bookcase.PinYinNav;

/**
 * Container for the manager page that runs drag-to-group. startGroupDrag checks the book, raises
 * the shared dragging flag and shows MovingIconPopup at the last touch. While dragging is set,
 * this view takes every event: moves drive the popup and the group highlight, and the up event
 * drops the books and hides the popup. bookManager must be assigned before any drag starts.
 */
public class Style_Group extends RelativeLayout {
	public Page_bookManager bookManager;
	public PinYinNav pinYinNav;
	
	/**
	 * Last touch point, recorded so that startGroupDrag can show the popup where the finger is.
	 */
	private float touchX;
	private float touchY;
	
	public Style_Group(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void startGroupDrag(int selection) {
		bookManager.manageBookList.checkBook ( selection );
		Page_bookManager.dragging = true;
		int x = (int)touchX;
		int y = (int)touchY;
		if (!MovingIconPopup.getInstance(GOBook.getInstance()).popupWindow
				.isShowing()) {
			MovingIconPopup.getInstance(GOBook.getInstance()).showAt(
					GOBook.getInstance().mainLayout, x, y);
		}
	}
	
	
	/**
	 * An intercepted event is not delivered to this view's onTouchEvent. An up event therefore
	 * calls it directly, so the drop happens on the same gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Page_bookManager.selectedPosition = -1;
			touchX = x;
			touchY = y;

			break;
		case MotionEvent.ACTION_UP:
			if (Page_bookManager.dragging) {
				onTouchEvent(ev);
				return true;
			}
			break;
		}

		// During a drag, every event from the children is intercepted so the list cannot scroll
		// underneath.
		return Page_bookManager.dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Page_bookManager.selectedPosition = -1;
			touchX = x;
			touchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = x;
			touchY = y;
			if (Page_bookManager.dragging) {
				MovingIconPopup.getInstance(GOBook.getInstance())
						.setPosition((int) x, (int) y);
				bookManager.selectGroupAt((int) x, (int) y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Page_bookManager.dragging) {
				// The flag is cleared before the drop, so later events pass through to the
				// children again.
				Page_bookManager.dragging = false;
				if (MovingIconPopup.getInstance(GOBook.getInstance())
						.popupWindow.isShowing()) {
					MovingIconPopup.getInstance(GOBook.getInstance())
							.popupWindow.dismiss();
				}
				bookManager.dropToGroup();
				bookManager.groupListView.refresh();
			}

			break;
		}
		return true;
	}

}
