/*
 * Horizontal pager that lays its shelf pages side by side, one view width apart, and moves between
 * them by scrolling its own content. setBooks rebuilds the pages, setCurrentPage jumps without
 * animation, and scrollToPage animates through the Scroller that computeScroll advances each
 * frame. Touch handling takes over horizontal drags, follows the finger, then settles on a page;
 * every page change updates the owner's page number view.
 */
package com.jb.ui.page.bookcase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jb.data.ListItem;
import com.jb.ui.cover.CoverSource;

import java.util.ArrayList;

/**
 * 书架的横向翻页容器: 每页是一个 cover.BookcaseView, 最多 9 本书, 横向滑动或由页码条翻页。
 */
public final class SlideLayout extends ViewGroup {
	private BookcaseView owner;
	private Scroller scroller;
	private int currentPage = 0;
	private int touchSlop;
	private float downX, lastX;
	private boolean dragging = false;

	public SlideLayout(Context context, BookcaseView bv, CoverSource cs) {
		super(context);
		owner = bv;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Only stores the page; the next setBooks clamps and applies it.
	 */
	public final void setStartPage(int page) {
		currentPage = page;
	}

	/**
	 * One shelf page per 9 items; with no items a single empty page is shown.
	 */
	public final void setBooks(ArrayList books) {
		removeAllViews();
		int count = books == null ? 0 : books.size();
		// Items are cut into pages of nine, so 20 items give pages of 9, 9 and 2.
		for (int start = 0; start < count; start += 9) {
			ListItem[] items = new ListItem[Math.min(9, count - start)];
			for (int i = 0; i < items.length; i++) {
				items[i] = (ListItem) books.get(start + i);
			}
			addView(new com.jb.ui.page.bookcase.cover.BookcaseView(getContext(), items));
		}
		// The empty page keeps at least one child, so clampPage and getCurrentView always have a
		// page to point at.
		if (count == 0) {
			addView(new com.jb.ui.page.bookcase.cover.BookcaseView(getContext(), null));
		}
		// Applying the stored page again clamps it to the new page count, so page 3 becomes 1 when
		// only 2 pages remain.
		setCurrentPage(currentPage);
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final com.jb.ui.page.bookcase.cover.BookcaseView getCurrentView() {
		return (com.jb.ui.page.bookcase.cover.BookcaseView) getChildAt(currentPage);
	}

	private int clampPage(int page) {
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	public final void setCurrentPage(int page) {
		currentPage = clampPage(page);
		scroller.forceFinished(true);
		scrollTo(currentPage * getWidth(), 0);
		owner.pageNumView.setPage(getChildCount(), currentPage + 1);
	}

	public final void scrollToPage(int page) {
		currentPage = clampPage(page);
		int dx = currentPage * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a 480 px move takes 480
		// ms and a shorter one less.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		owner.pageNumView.setPage(getChildCount(), currentPage + 1);
		invalidate();
	}

	/**
	 * -1 redraws the current page.
	 */
	public final void refreshPage(int page) {
		View v = getChildAt(page == -1 ? currentPage : page);
		if (v != null) {
			v.invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans from i*w to (i+1)*w, so scrolling by w shows the next page.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// After a resize such as a rotation, the scroll is realigned to the current page; a
		// running animation is left to finish.
		if (scroller.isFinished()) {
			scrollTo(currentPage * w, 0);
		}
	}

	/**
	 * A horizontal move past the touch slop turns the gesture into paging; taps and long presses
	 * stay with the shelf page.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while the pages are still moving is taken at once, so the motion
			// can be caught mid-flight.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Setting lastX here makes the first scroll in onTouchEvent measure from where the
				// drag was taken over, not from the down point.
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// The offset is clamped between the first and last page, so dragging past either end
			// moves no further.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag beyond a quarter of the width turns the page that way, else it snaps back.
			int delta = getScrollX() - currentPage * getWidth();
			int page = currentPage;
			// With a 480 px width the threshold is 120 px: a drag of 130 px moves one page on and
			// one of -100 px snaps back; scrollToPage clamps, so the last page stays put.
			if (delta > getWidth() / 4) {
				page++;
			} else if (delta < -getWidth() / 4) {
				page--;
			}
			dragging = false;
			scrollToPage(page);
			break;
		}
		return true;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		ss.page = currentPage;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The restored page takes effect at the next layout or setBooks.
		currentPage = ss.page;
	}

	/**
	 * 保存当前页
	 */
	static class SavedState extends View.BaseSavedState {
		int page;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Fields are read in the order writeToParcel writes them: the superclass state first,
			// then page.
			page = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(page);
		}

		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}
}
