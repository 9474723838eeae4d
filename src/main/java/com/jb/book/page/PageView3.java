/*
 * Shows a book page view that holds three page objects (previous, current, next) side by side and
 * turns pages by scrolling a full view width with a Scroller over 600 ms. The constructor and
 * layoutPage both run applyLayout, which sizes the three offscreen bitmaps, measures the current
 * page and scales the cover image to the view. finishNext and finishPrevious shift the three slots
 * by one, and removePage and addPage then fill the emptied slot. View size, the center rectangle,
 * the touch zone and the current page's blocks are static, so every instance shares them.
 */
package com.jb.book.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.Mark;

import java.util.List;

public final class PageView3 extends View implements PageRenderer, ReaderControl {
	public Paint textPaint;
	/**
	 * Static, so it is shared by every instance. applyLayout stores the given index plus the draw
	 * offset here.
	 */
	private static int pageIndex;
	public int originX;
	private int originY;
	private static int condition = 0;
	private int drawOffset;

	protected static int viewWidth;
	protected static int viewHeight;
	protected static boolean singlePage = true;
	
	private static Paint debugPaint;
	private static Rect centerRect = null;
	
	/**
	 * -1 means no drag. setupDrag sets it to a zone from 0 to 5, and resetDrag sets it back to -1.
	 */
	static int touchZone = -1;
	
	private ReaderListener listener;

	private PageState pageLoader = null;

	PageView2 previousPage;
	PageView2 currentPage;
	PageView2 nextPage;

	boolean hasPrevious = false;
	boolean hasNext = false;

	/**
	 * True when the drag started on the right half, so it asks for the next page rather than the
	 * previous one.
	 */
	boolean flipForward = true;

	public PageListener pageSource;

	Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * Always the current page's blocks. It is reassigned whenever currentPage changes, so
	 * recycleIndex, setText and clearEntries can reach the current page through it.
	 */
	protected static List<LayoutBlock> pageEntries;

	private Canvas nextCanvas;
	private Canvas backCanvas;
	private Canvas frontCanvas;

	private Bitmap frontBitmap = null;
	private Bitmap secondBitmap;
	private Bitmap thirdBitmap;

	private Matrix matrixA;
	private Matrix matrixB;

	PointF touchPoint = new PointF();
	float dragX = 0;
	float dragY = 0;

	private boolean touchEnabled = true;

	private Path pathA;
	private Path pathB;

	private PaintFlagsDrawFilter drawFilter;
	private Paint strokePaint;

	private int dragState = 0;
	private Paint fillPaint;

	/**
	 * Used by setupDrag. edgeSlop caps the vertical corner offset, dragMargin is taken off the
	 * touch x, and halfDivisor halves distances.
	 */
	static int edgeSlop = 20;
	static int dragMargin = 60;
	static int halfDivisor = 2;
	static int cornerStep = Metrics.defaultWidth / 4;
	static int maxDrag = 150;

	public PageView3(Context context, ReaderListener listener, PageListener source,
			PageState pageLoader, int viewWidth, int viewHeight, Rect contentRect,
			int drawOffset, int pageIndex, PageView2 prevPage, PageView2 current,
			PageView2 next, boolean dirty, Typeface typeface) {
		super(context);
		final Context mc = getContext();
		scroller = new Scroller(mc);
		TextSelection.pageIndex = 0;
		ScrollListener scrollListener = new ScrollListener(this);
		gestureDetector = new GestureDetector(scrollListener);

		if (current != null) {
			pageEntries = current.lines2;
			current.endLine = pageEntries.size() - 1;
		} else {
			pageEntries = null;
		}
		singlePage = true;
		pageSource = source;
		this.listener = listener;

		TextSelection.isDirtyFlag = dirty;

		this.pageLoader = pageLoader;
		// These assignments write the static fields, so the latest construction sets the size for
		// all instances.
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// Example: for 1080x1920, centerSize is round(0.3*1080)=324, so the rectangle spans x
		// 378..702 and y 798..1122.
		final int centerSize = Math.round(0.3f * Math.min(viewWidth, viewHeight));
		centerRect = new Rect(viewWidth / 2 - centerSize / 2, viewHeight / 2
				- centerSize / 2, viewWidth / 2 + centerSize / 2, viewHeight / 2
				+ centerSize / 2);
		matrixA = new Matrix();
		matrixB = new Matrix();
		pathB = new Path();
		pathA = new Path();

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(3);
		strokePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();
		textPaint.setTypeface(typeface);
		textPaint.setAntiAlias(true);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (Settings2.vibrateEnabled) {
			debugPaint = new Paint();
			debugPaint.setColor(Settings2.colorBackground);

		}
		applyLayout(contentRect, drawOffset, pageIndex, prevPage, current, next);
	}

	/**
	 * Returns 1 inside the center rectangle, 2 on the left half and 3 on the right half.
	 * centerRect must already be set by the constructor or layoutPage.
	 */
	public static int zoneAt(final int x, final int y) {
		if (centerRect.contains(x, y)) {
			return 1;
		} else {
			return x < viewWidth / 2 ? 2 : 3;
		}
	}

	// ------ LAYOUT CODE --------
	private void applyLayout(final Rect contentRect,
			final int drawOffset2, final int pageIndex,
			final PageView2 prevPage, final PageView2 current,
			final PageView2 next) {
		originX = contentRect.left;
		originY = contentRect.top;

		this.drawOffset = drawOffset2;
		// The stored index includes the draw offset. For example, pageIndex 5 with drawOffset2 2
		// stores 7.
		this.pageIndex = pageIndex + drawOffset2;
		this.previousPage = prevPage;
		this.currentPage = current;
		this.nextPage = next;

		// A neighbor only counts as present if it has at least one line, which is what canFlip
		// checks.
		this.hasPrevious = this.previousPage != null
				&& this.previousPage.lineCount > 0;
		this.hasNext = this.nextPage != null && this.nextPage.lineCount > 0;

		// The text size changes three times: largeGap to measure the page layout, smallGap to
		// measure the status texts, then drawOffset2, which is the size left for drawing.
		textPaint.setTextSize(Settings2.largeGap);

		if (this.currentPage != null) {
			pageEntries = this.currentPage.lines2;
			PageView2.pendingIndex = this.pageIndex;
			if (pageEntries != null) {
				this.currentPage.endLine = pageEntries.size() - 1;
			} else {
				this.currentPage.endLine = 0;
			}
			PageView2.measureLayout(textPaint);
		}
		textPaint.setTextSize(Settings2.smallGap);
		// Width left after a "12:34" sample and 9 pixels of padding. The next step subtracts a
		// percentage sample from it the same way.
		Settings2.pageCount = (int) (this.viewWidth - textPaint.measureText("12:34") - 9);
		if (Settings2.currentPage != -1) {
			Settings2.currentPage = (int) (Settings2.pageCount
					- textPaint.measureText("12.34%") - 9);
		}

		textPaint.setTextSize(drawOffset2);

		final int bitmapHeight = viewHeight;
		// Bitmaps are only rebuilt when the view size changes. Each old bitmap is recycled before
		// it is replaced, and each canvas is bound to its new bitmap.
		if (frontBitmap == null
				|| frontBitmap.getWidth() != this.viewWidth	|| frontBitmap.getHeight() != bitmapHeight){

			if (frontBitmap != null) {
				frontBitmap.recycle();
			}
			frontBitmap = Bitmap.createBitmap(this.viewWidth, bitmapHeight,
					Bitmap.Config.RGB_565);
			frontCanvas = new Canvas(frontBitmap);
			frontCanvas.setDrawFilter(drawFilter);

			if (secondBitmap != null) {
				secondBitmap.recycle();
			}
			secondBitmap = Bitmap.createBitmap(this.viewWidth, bitmapHeight,
					Bitmap.Config.RGB_565);
			backCanvas = new Canvas(secondBitmap);
			backCanvas.setDrawFilter(drawFilter);

			if (thirdBitmap != null) {
				thirdBitmap.recycle();
			}
			thirdBitmap = Bitmap.createBitmap(this.viewWidth, bitmapHeight,
					Bitmap.Config.RGB_565);
			nextCanvas = new Canvas(thirdBitmap);
			nextCanvas.setDrawFilter(drawFilter);

			if (this.currentPage != null) {
				PageView2.initCanvas(bitmapHeight, drawFilter);
			}
			if (this.pageLoader.cover != null) {
				matrixB.reset();
				// Stretches the cover to fill the view. For example, a 600x800 cover on 1080x1920
				// gets scale 1.8 by 2.4.
				matrixB.postScale(this.viewWidth / (float) this.pageLoader.cover.getWidth(),
						viewHeight / (float) this.pageLoader.cover.getHeight());
			}
		}
	}

	/** Picks the touched zone and the page corner the flip starts from. */
	static void setupDrag(PageView3 view, float touchX, float touchY) {
		// sideWidth is half the width, so "touchX > viewWidth - sideWidth" means the right half.
		// The top and bottom 20% are edge bands: the top band gives zones 1 (right) and 0 (left),
		// the bottom band gives 3 and 4, and the middle gives 2 and 5.
		int sideWidth = (int) (0.5F * viewWidth);
		int edgeHeight = (int) (0.2F * viewHeight);
		if (touchY < edgeHeight) {
			touchZone = touchX > viewWidth - sideWidth ? 1 : 0;
			view.flipForward = touchZone == 1;
			view.touchPoint.x = viewWidth;
			view.touchPoint.y = 0.0F;
		} else if (touchY > viewHeight - edgeHeight) {
			touchZone = touchX > viewWidth - sideWidth ? 3 : 4;
			view.flipForward = touchZone == 3;
			view.touchPoint.x = viewWidth;
			view.touchPoint.y = viewHeight;
		} else {
			touchZone = touchX > viewWidth - sideWidth ? 2 : 5;
			view.flipForward = touchZone == 2;
			// In the middle band this always holds. The corner is chosen on the opposite side of
			// the touch: a touch in the upper half pulls the bottom corner, and a touch in the
			// lower half pulls the top corner.
			if (touchZone == 2 || touchZone == 5) {
				float cornerY;
				if (touchY <= viewHeight / halfDivisor) {
					// Half the distance from the vertical center, capped at edgeSlop. For example,
					// viewHeight 1920 and touchY 940 gives (960-940)/2=10, which is within 20, so
					// cornerY is 1910. A touch at 500 gives 230, which is capped, so cornerY is
					// 1900.
					cornerY = (viewHeight / halfDivisor - touchY) / halfDivisor <= edgeSlop
							? viewHeight - (viewHeight / halfDivisor - touchY) / halfDivisor
							: viewHeight - edgeSlop;
					view.touchPoint.x = viewWidth;
					view.touchPoint.y = viewHeight;
				} else {
					cornerY = (touchY - viewHeight / halfDivisor) / halfDivisor <= edgeSlop
							? (touchY - viewHeight / halfDivisor) / halfDivisor
							: edgeSlop;
					view.touchPoint.x = viewWidth;
					view.touchPoint.y = 0.0F;
				}
				// The x position is pulled back by dragMargin with a floor of 10. For example,
				// touchX 50 gives 10.
				view.dragX = touchX - dragMargin < 10.0F ? 10.0F : touchX - dragMargin;
				view.dragY = cornerY;
			}
		}
	}

	/** Whether a page exists in the flip direction and a valid zone is touched. */
	static boolean canFlip(PageView3 view) {
		// Fails after resetDrag because touchZone is -1.
		return (view.flipForward && view.hasNext || !view.flipForward && view.hasPrevious)
				&& touchZone >= 0 && touchZone < 6;
	}

	// ------- DRAGGING ANIMATION CODE -------
	final void resetDrag() {
		dragY = dragX = 0;
		dragState = 0;
		// After this, canFlip returns false until setupDrag runs again.
		touchZone = -1;
		pathB.reset();
		pathA.reset();
		matrixA.reset();
	}

	/**Finish current drag*/
	final void finishPrevious() {
		// Runs only when no scroll is in progress and selectionMode is -1. Pages rotate one step back:
		// the old next page gets getBookTitle before it is dropped, and previousPage is left null
		// until addPage supplies one.
		if(scroller.isFinished() && PageView2.selectionMode == -1 ){
			if (previousPage != null) {
				if (nextPage != null) {
					nextPage.getBookTitle();
				}
				nextPage = currentPage;
				currentPage = previousPage;
				pageEntries = this.currentPage.lines2;
				if (pageEntries != null) {
					this.currentPage.endLine = pageEntries.size() - 1;
				} else {
					this.currentPage.endLine = 0;
				}
				previousPage = null;
			}
			listener.onPageUp();
			scrollTo(0, 0);
			
			if (hasPrevious && previousPage != null) {
				TextSelection.pageIndex--;
				// The scroll was just reset to 0, so dX0 is -viewWidth and the view animates from
				// +viewWidth back to 0. The animation only starts if listener.onPageUp() filled
				// previousPage again, because the rotation above leaves it null.
				final int dX0 = -viewWidth - getScrollX();
				scrollTo(viewWidth, 0);
				scroller.startScroll(getScrollX(), 0, dX0, 0, 600);
			}
			invalidate();
		}
	}

	/**Finish current drag*/
	final void finishNext() {
		// Mirrors finishPrevious, but the old previous page is the one released. The scroll
		// position is not reset before dX0 is computed.
		if(scroller.isFinished() && PageView2.selectionMode == -1 ){
			if (nextPage != null) {
				if (previousPage != null) {
					previousPage.getBookTitle();
				}
				previousPage = currentPage;
				currentPage = nextPage;
				PageView2.pendingIndex = pageIndex;
				pageEntries = this.currentPage.lines2;
				if (pageEntries != null) {
					this.currentPage.endLine = pageEntries.size() - 1;
				} else {
					this.currentPage.endLine = 0;
				}
				nextPage = null;
			}
			listener.onPageDown();
			
			// nextPage is null after the rotation, so the slide runs only if listener.onPageDown()
			// supplied a new next page, for example through removePage. dX0 is read before
			// scrollTo, so from scroll 0 the view moves from -viewWidth to 0.
			if (hasNext && nextPage != null) {
				TextSelection.pageIndex++;
				final int dX0 = viewWidth - getScrollX();
				scrollTo(-viewWidth, 0);
				scroller.startScroll(getScrollX(), 0, dX0, 0, 600);
			}
			invalidate();
		}
	}

	@Override
	public final void onShow() {
		finishNext();
	}

	/**
	 * Removes the mark with this index from every block of all three pages.
	 */
	public final void recycleIndex(final int index) {
		if (pageEntries != null) {
			for (LayoutBlock entry : pageEntries) {
				entry.removeMark(index);
			}
		}
		if (previousPage != null && previousPage.lines2 != null) {
			for (LayoutBlock entry : previousPage.lines2) {
				entry.removeMark(index);
			}
		}
		if (nextPage != null && nextPage.lines2 != null) {
			for (LayoutBlock entry : nextPage.lines2) {
				entry.removeMark(index);
			}
		}
	}

	@Override
	public final void layoutPage(final int width, final int height, final Rect contentRect,
			final int drawOffset, final int pageIndex, final Typeface typeface,
			final PageView2 prevPage, final PageView2 current, final PageView2 next) {
		viewWidth = width;
		viewHeight = height;
		final int centerSize = Math.round(Math.min(viewWidth, viewHeight) * 0.3f);
		centerRect = null;
		centerRect = new Rect(viewWidth / 2 - centerSize / 2, viewHeight / 2
				- centerSize / 2, viewWidth / 2 + centerSize / 2, viewHeight / 2
				+ centerSize / 2);
		textPaint.setTypeface(typeface);
		applyLayout(contentRect, drawOffset, pageIndex, prevPage, current, next);
		// Requests the redraw with postInvalidate, which Android allows from any thread.
		postInvalidate();
	}

	// ------- DRAWING CODE -------
	public final void drawPage(final int t, final Canvas c, final Paint paint) {
		switch (t) {
		case -1:
			if (previousPage != null) {
				matrixB.reset();
				if (pageLoader.cover != null) {
					matrixB
							.postScale(viewWidth / (float) pageLoader.cover.getWidth(),
									viewHeight / (float) pageLoader.cover.getHeight());
				}
				matrixB.postTranslate(-viewWidth, 0);
				previousPage.drawPage(c, paint, debugPaint, originX, originY, pageIndex,
						pageLoader, null, currentPage, matrixB, drawOffset, t, -viewWidth);
			}
			break;
		case 0:
			if (currentPage != null) {
				matrixB.reset();
				if (pageLoader.cover != null) {
					matrixB
							.postScale(viewWidth / (float) pageLoader.cover.getWidth(),
									viewHeight / (float) pageLoader.cover.getHeight());
				}
				currentPage.drawPage(c, paint, debugPaint, originX, originY, pageIndex,
						pageLoader, TextSelection.highlights, currentPage, matrixB, drawOffset, t, 0);
			}
			break;
		case 1:
			if (nextPage != null) {
				matrixB.reset();
				if (pageLoader.cover != null) {
					matrixB
							.postScale(viewWidth / (float) pageLoader.cover.getWidth(),
									viewHeight / (float) pageLoader.cover.getHeight());
				}
				matrixB.postTranslate(viewWidth, 0);
				nextPage.drawPage(c, paint, debugPaint, originX, originY, pageIndex,
						pageLoader, null, currentPage, matrixB, drawOffset, t, viewWidth);
			}
			break;
		}
	}

	@Override
	public final void setText(final int target, final String text) {
		if (pageEntries != null) {
			for (LayoutBlock entry : pageEntries) {
				final Mark m = entry.findMark(target);
				if (m != null) {
					m.label = text;
				}
			}
		}
		if (previousPage != null && previousPage.lines2 != null) {
			for (LayoutBlock entry : previousPage.lines2) {
				final Mark m = entry.findMark(target);
				if (m != null) {
					m.label = text;
				}
			}
		}
		if (nextPage != null && nextPage.lines2 != null) {
			for (LayoutBlock entry : nextPage.lines2) {
				final Mark m = entry.findMark(target);
				if (m != null) {
					m.label = text;
				}
			}
		}
	}

	// ------ OVERRIDES -------

	@Override
	public final void onPageLoaded(final PageState news) {
		// A null state is ignored and the previous loader is kept.
		if (news != null) {
			pageLoader = news;

			if (pageLoader.cover != null) {
				matrixB.reset();
				matrixB
						.postScale(viewWidth / (float) news.cover.getWidth(),
								viewHeight / (float) news.cover.getHeight());
			}
			postInvalidate();
		}
	}

	@Override
	public final void addPage(final PageView2 previousPageView) {
		// Before a previous page is dropped without a replacement, getBookTitle is called on it.
		if (previousPageView == null && previousPage != null) {
			previousPage.getBookTitle();
		}

		previousPage = previousPageView;
		hasPrevious = previousPage != null && previousPage.lineCount > 0;
	}

	@Override
	public final void onHide() {
		finishPrevious();
	}

	@Override
	public final void removePage(final PageView2 pageview) {
		// Fills the next slot after finishNext. Clearing it with null calls getBookTitle on the
		// old page first.
		if (pageview == null && nextPage != null) {
			nextPage.getBookTitle();
		}
		this.nextPage = pageview;
		this.hasNext = this.nextPage != null && this.nextPage.lineCount > 0;
	}

	@Override
	public final PageView2 getCurrentPage() {
		return previousPage;
	}

	@Override
	public final void setCurrentPage(final PageView2 current) {
		// Redraws only when the given page is one of the three held slots.
		if (previousPage == current || currentPage == current
				|| nextPage == current) {
			postInvalidate();
		}
	}

	@Override
	public final void computeScroll() {
		// Android calls this while drawing. Each step moves to the Scroller's position and asks
		// for another frame, until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public final PageView2 getNextPage() {
		return currentPage;
	}

	@Override
	public final PageView2 getPrevPage() {
		return nextPage;
	}

	@Override
	public final void recycle() {
		if (previousPage != null) {
			previousPage.getBookTitle();
		}
		if (currentPage != null) {
			currentPage.getBookTitle();
		}
		if (nextPage != null) {
			nextPage.getBookTitle();
		}

		// The isRecycled check stops a bitmap being recycled twice. Setting the fields to null
		// makes the next applyLayout create new bitmaps.
		if (frontBitmap != null && frontBitmap.isRecycled() == false) {
			frontBitmap.recycle();
			frontBitmap = null;
		}
		if (secondBitmap != null && secondBitmap.isRecycled() == false) {
			secondBitmap.recycle();
			secondBitmap = null;
		}
		if (thirdBitmap != null && thirdBitmap.isRecycled() == false) {
			thirdBitmap.recycle();
			thirdBitmap = null;
		}
	}

	public final void clearEntries() {
		if (pageEntries != null) {
			for (LayoutBlock entry : pageEntries) {
				// Drops the whole mark list of every block on all three pages.
				entry.marks = null;
			}
		}
		if (previousPage != null && previousPage.lines2 != null) {
			for (LayoutBlock entry : previousPage.lines2) {
				entry.marks = null;
			}
		}
		if (nextPage != null && nextPage.lines2 != null) {
			for (LayoutBlock entry : nextPage.lines2) {
				entry.marks = null;
			}
		}
	}

	public final void cancelDrag() {
		resetDrag();
	}

	@Override
	public final void onPageUp() {
		finishPrevious();
	}

	@Override
	public final void onPageDown() {
		finishNext();
	}

	@Override
	public final boolean isVisible() {
		// Selection mode 0 clears the selection and redraws. Otherwise, if the label menu is showing,
		// the mode is set to -1, which is the state the finish methods require, and the menu is
		// dismissed.
		if (PageView2.selectionMode == 0) {
			PageView2.clearSelection(pageEntries, PageView2.selection);
			postInvalidate();
			return true;
		} else if (com.jb.book.layout.ReaderControl.getInstance().callback.isAnimating()) {
			PageView2.selectionMode = -1;
			PageView2.invalidateCache();
			return true;
		}
		return false;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {		
		canvas.setDrawFilter(drawFilter);

		// Each frame starts with an empty highlight list before the current page is drawn.
		if (TextSelection.highlights != null) {
			TextSelection.highlights.clear();
		}

		// In singlePage mode, which the constructor sets, all three slots are drawn. The neighbors
		// lie a full width off screen, so they only appear while scrolling.
		if (singlePage == false) {
			drawPage(0, canvas, textPaint);
			currentPage.drawOverlay(canvas, null, this);
		} else {
			drawPage(0, canvas, textPaint);
			drawPage(-1, canvas, textPaint);
			drawPage(1, canvas, textPaint);
			textPaint.setTextSize(drawOffset);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (this.pageLoader.cover != null) {
			matrixB.reset();
			// Uses the laid-out size from getWidth and getHeight rather than the stored static
			// size.
			matrixB.postScale(this.getWidth() / (float) pageLoader.cover.getWidth(),
					this.getHeight() / (float) pageLoader.cover.getHeight());
		}
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Touches are ignored while a page-turn scroll is still running. The method returns true
		// in every case, so the view keeps receiving the rest of the gesture.
		if (touchEnabled && currentPage != null && scroller.isFinished()) {
			gestureDetector.onTouchEvent(event);

			final int action = event.getAction();

			// The view redraws when the current page reports false from handleTouch.
			if (!currentPage.handleTouch(event, action, originX, textPaint,
					pageSource, 2)) {
				invalidate();
			}
		}
		return true;
	}
}
