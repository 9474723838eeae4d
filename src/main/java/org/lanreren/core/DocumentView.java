/*
 * Single-page viewer. The items map holds only the current page's Page, which render() fills
 * synchronously through decodeService, sending decoding counts 1 and then 0 around the work.
 * Between renders the bitmap is drawn stretched by scale(), the live zoom divided by the zoom the
 * bitmap was rendered at, and maxX()/maxY() bound scrolling by that stretched size. Touches go
 * through a GestureDetector to the listener methods below, which scroll, start a fling that
 * computeScroll() steps, or call goToPage().
 */
package org.lanreren.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Map;

/**
 * The page view: shows one page fitted to the width times the zoom. A drag or fling moves over a
 * zoomed page; a sideways fling, or a fling past the top/bottom edge, and taps on the left/right
 * third turn the page; a tap in the middle opens the reading menu.
 */
public final class DocumentView extends View implements GestureDetector.OnGestureListener {
    public final org.lanreren.core.models.ZoomModel zoomModel;
    public DecodeService decodeService;
    private final org.lanreren.core.models.DecodingProgressModel decoding;
    private final org.lanreren.core.models.CurrentPageModel current;
    private final Map items = new HashMap();
    private final GestureDetector detector;
    private final Scroller scroller;

    public DocumentView(BaseViewerActivity activity, org.lanreren.core.models.ZoomModel zoomModel, org.lanreren.core.models.DecodingProgressModel decodingModel, org.lanreren.core.models.CurrentPageModel pageModel) {
        super(activity);
        this.zoomModel = zoomModel;
        decoding = decodingModel;
        current = pageModel;
        detector = new GestureDetector(activity, this);
        scroller = new Scroller(activity);
        setBackgroundColor(Color.GRAY);
    }

    /** The current page. */
    public final int getCurrentPage() {
        return current.getCurrentPage();
    }

    /** Goes to a page (ignored outside the document) and renders it. */
    public final void goToPage(int page) {
        // Out-of-range pages and an unset decodeService return early, so taps or flings past the
        // first or last page do nothing.
        if (decodeService == null || page < 0 || page >= decodeService.getPageCount()) {
            return;
        }
        // Recycling the old bitmap and removing its entry keeps items down to one page.
        Page old = (Page) items.remove(Integer.valueOf(getCurrentPage()));
        if (old != null && old.bitmap != null) {
            old.bitmap.recycle();
        }
        scroller.forceFinished(true);
        scrollTo(0, 0);
        // This must be stored before render(), which looks up the current page to decide what to
        // decode.
        current.setCurrentPage(page);
        render();
    }

    /** Sets the zoom live: the rendered page is stretched until commitZoom() renders it again. */
    public final void setZoom(float zoom) {
        zoomModel.setZoom(zoom);
        // zoomModel is updated first so that maxX()/maxY() measure at the new zoom; zooming out
        // can shrink the limits below the current scroll position, which is then pulled back
        // inside.
        scrollTo(Math.min(getScrollX(), maxX()), Math.min(getScrollY(), maxY()));
    }

    /** Commits the zoom: renders the current page at it. */
    public final void commitZoom() {
        render();
    }

    /** Stops a running fling. */
    public final void stopFling() {
        scroller.forceFinished(true);
    }

    /** The pages held by the view (the current one), by page index. */
    public final Map getPages() {
        return items;
    }

    /**
     * On an exception the bitmap stays null and no invalidate() is posted, so onDraw does not loop
     * on a page that fails to render.
     */
    private void render() {
        Page item = (Page) items.get(Integer.valueOf(getCurrentPage()));
        if (item == null) {
            item = new Page(getCurrentPage());
            items.put(Integer.valueOf(getCurrentPage()), item);
        }
        decoding.setDecodingCount(1);
        try {
            if (item.bitmap != null) {
                item.bitmap.recycle();
                item.bitmap = null;
            }
            item.bitmap = decodeService.renderPage(item.index, zoomModel.getZoom());
            item.zoom = zoomModel.getZoom();
            invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        decoding.setDecodingCount(0);
    }

    private float scale(Page item) {
        // Zoom 0 means not yet rendered; otherwise a page rendered at 1.0 and now zoomed to 2.0 is
        // drawn at 2x until commitZoom().
        return item.zoom == 0 ? 1 : zoomModel.getZoom() / item.zoom;
    }

    private int maxX() {
        Page item = (Page) items.get(Integer.valueOf(getCurrentPage()));
        // Stretched width minus view width, never below 0: a page stretched to 2160 pixels in a
        // 1080-pixel view scrolls from 0 to 1080.
        return item == null || item.bitmap == null ? 0 : Math.max(0, (int) (item.bitmap.getWidth() * scale(item)) - getWidth());
    }

    private int maxY() {
        Page item = (Page) items.get(Integer.valueOf(getCurrentPage()));
        return item == null || item.bitmap == null ? 0 : Math.max(0, (int) (item.bitmap.getHeight() * scale(item)) - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Page item = (Page) items.get(Integer.valueOf(getCurrentPage()));
        if (item != null && item.bitmap == null) {
            // The bitmaps are dropped on a configuration change; render the page again.
            render();
        }
        if (item != null && item.bitmap != null && !item.bitmap.isRecycled()) {
            int w = (int) (item.bitmap.getWidth() * scale(item));
            // A page narrower than the view is centred horizontally: width 540 in a 1080-pixel
            // view starts at 270. The top always stays at 0.
            int left = w < getWidth() ? (getWidth() - w) / 2 : 0;
            canvas.drawBitmap(item.bitmap, null, new Rect(left, 0, left + w, (int) (item.bitmap.getHeight() * scale(item))), null);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each pass copies the Scroller's position and requests another pass until the fling
            // ends.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        // Returning true keeps the detector receiving the rest of the gesture, because
        // onTouchEvent passes this result back to the view.
        scroller.forceFinished(true);
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        // The thirds use integer division: in a 1080-pixel view, x < 360 goes back, x > 720 goes
        // forward, and the rest opens the menu.
        if (e.getX() < getWidth() / 3) {
            goToPage(getCurrentPage() - 1);
        } else if (e.getX() > getWidth() * 2 / 3) {
            goToPage(getCurrentPage() + 1);
        } else {
            BaseViewerActivity.showReadingMenu();
        }
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives distance as previous position minus current position, so adding it
        // moves the page with the finger; the result is clamped to 0..max.
        scrollTo(Math.max(0, Math.min(maxX(), getScrollX() + (int) distanceX)),
                Math.max(0, Math.min(maxY(), getScrollY() + (int) distanceY)));
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The larger velocity picks the axis. A leftward or upward fling (negative velocity) at
        // the right or bottom edge turns forward. When the page fits the view, maxX() is 0, so
        // every sideways fling turns a page.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0 && getScrollX() >= maxX()) {
                goToPage(getCurrentPage() + 1);
                return true;
            } else if (velocityX > 0 && getScrollX() <= 0) {
                goToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (velocityY < 0 && getScrollY() >= maxY()) {
            goToPage(getCurrentPage() + 1);
            return true;
        } else if (velocityY > 0 && getScrollY() <= 0) {
            goToPage(getCurrentPage() - 1);
            return true;
        }
        // The velocities are negated because the scroll offset grows opposite to the finger's
        // motion; the bounds stop the fling at the page edges.
        scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, maxX(), 0, maxY());
        invalidate();
        return true;
    }
}
