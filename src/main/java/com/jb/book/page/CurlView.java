/*
 * Renders a book page and animates a page curl, drawing the underlying page, a shadow gradient and
 * the mirrored back of the folded flap. Three page slots feed drawing: currentPage is drawn as
 * index -1, nextPage as index 0 and prevPage as index 1. startCurl picks the dragged corner from
 * where a touch goes down. onTouchEvent decides on release whether to fling the page with message
 * 1 or to step the drag with message 3, both sent to animHandler. finishNext and finishPrevious
 * rotate the three slots and notify readerListener. View size, touchZone, centerRect, pageEntries
 * and the other static fields are shared by every instance and by the static helpers, so the most
 * recently laid-out view sets them.
 */
package com.jb.book.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.Mark;

import java.util.Iterator;
import java.util.List;

/**
 * The three page slots rotate through finishNext and finishPrevious, and their mark data is kept
 * in step by removeMarkAt, setText and clearMarks, which each walk pageEntries and the lines2 of
 * currentPage and prevPage.
 */
public final class CurlView extends View implements PageRenderer,
        ReaderControl {
    private static int counter = 0;
    /**
     * When false, onDraw draws page 0 flat with its overlay and skips every curl layer, and
     * onTouchEvent skips its release handling; the constructor sets it to true.
     */
    protected static boolean curlEnabled = true;
    /**
     * Set by resetLayout to pageBase plus the textSize argument, copied into
     * PageView2.pendingIndex and passed to every drawPage call.
     */
    static int pageStart;
    /**
     * Static so that zoneAt and startCurl can read the size without an instance; the constructor
     * and layoutPage overwrite them.
     */
    protected static int viewWidth;
    protected static int viewHeight;
    /**
     * Holds nextPage.lines2 and is reassigned each time nextPage changes, together with
     * nextPage.endLine, which is set to its last index.
     */
    protected static List pageEntries;
    /**
     * -1 means no curl; startCurl sets 0 or 1 for the top band, 3 or 4 for the bottom band and 2
     * or 5 for the middle band, with 1, 3 and 2 on the right half. isTouchZoneValid accepts only 0
     * to 5.
     */
    static int touchZone = -1;
    public Paint textPaint;
    public int originX;
    /**
     * Drawn for page index -1; hasPrevious is true only while it has at least one line.
     */
    PageView2 currentPage;
    /**
     * Drawn for page index 0 with the selection highlights, and given every touch first;
     * onTouchEvent ignores input while it is null.
     */
    PageView2 nextPage;
    /**
     * Drawn for page index 1; hasNext is true only while it has at least one line.
     */
    PageView2 prevPage;
    public PageListener pageListener;
    AnimHandler animHandler;
    /**
     * Page corner the curl is anchored to; startCurl always sets x to viewWidth and y to 0 or
     * viewHeight.
     */
    PointF touchPoint = new PointF();
    /**
     * Position of the dragged corner; both at 0 means no curl is in progress, which onDraw,
     * finishNext and finishPrevious test for.
     */
    float fingerX = 0;
    float fingerY = 0;
    /**
     * Destination for the fling started by flingPage.
     */
    float targetX = 0;
    float targetY = 0;
    /**
     * True when the right half was touched, meaning a flip towards the page in prevPage;
     * hasPageToFlip checks the matching flag.
     */
    boolean flipForward = true;
    /**
     * When set, onDraw redraws pages 0 and -1 into the off-screen bitmaps before compositing.
     */
    static boolean needsRender = true;
    boolean touchEnabled = true;
    boolean hasPrevious = false;
    boolean hasNext = false;
    boolean flipDone = false;
    /**
     * Per-step offsets computed once by beginDrag as a quarter of the distance to the target edge;
     * 0 means not yet computed.
     */
    float dragX = 0;
    float dragY = 0;
    boolean idle = false;
    /**
     * 0 when idle (resetDrag sets it), compared against forwardState and backState on release to
     * choose the direction.
     */
    int flipState = 0;
    int scrollDistance = 0;
    /**
     * Direction codes that flipState is compared with: -1 for back, 1 for forward.
     */
    int backState = -1;
    int forwardState = 1;
    ReaderListener readerListener;
    /**
     * The textSize argument of resetLayout; onDraw restores the text size to it after drawing the
     * base page.
     */
    private int pageOffset;
    private Paint gradientPaintA;
    private Paint gradientPaintB;
    /**
     * matrixA mirrors the flap across the fold line; matrixB scales pageState.cover to the view
     * size.
     */
    private Matrix matrixA;
    private Matrix matrixB;
    private PageState pageState = null;
    /**
     * pathA outlines the uncovered corner area showing the page underneath; pathB outlines the
     * folded flap.
     */
    private Path pathA;
    private Path pathB;
    /**
     * Canvases over frontBitmap, secondBitmap and thirdBitmap, all rebuilt together in resetLayout
     * when the size changes.
     */
    private Canvas frontCanvas;
    private Canvas backCanvas;
    private Canvas nextCanvas;
    private Paint bitmapPaint;
    private int originY;
    private Bitmap frontBitmap = null;
    private Paint strokePaint;
    private Bitmap secondBitmap;
    private Bitmap thirdBitmap;
    /**
     * Points where the fold line crosses the vertical edge (controlA) and the horizontal edge
     * (controlB) through touchPoint.
     */
    private PointF controlA = new PointF();
    private PointF controlB = new PointF();
    private PaintFlagsDrawFilter drawFilter;
    private GestureDetector gestureDetector;
    private final int frameDelay = 50;
    private static Paint tintPaint;


    /**
     * Square of 30% of the smaller view side centred in the view; taps inside it count as zone 1
     * in zoneAt.
     */
    private static Rect centerRect = null;
    /**
     * Upper bound on how far startCurl places a middle-band start from the top or bottom edge.
     */
    static int cornerLimit = 20;

    /**
     * Horizontal allowance for middle-band zones: startCurl moves the finger this far left and
     * release tests add it back.
     */
    static int edgeSlop = 60;

    /**
     * Divisor used by startCurl to find the vertical middle and to halve the offset from it.
     */
    static int halfDivisor = 2;


    public CurlView(Context pContext, ReaderListener listener,
                    PageListener pageListener, PageState pageState, int width,
                    int height, Rect originRect, int startIndex, int pageBase,
                    PageView2 current, PageView2 next, PageView2 previous,
                    boolean preserve, Typeface typeface) {
        super(pContext);
        // The handler is created on the main looper; the whole animation is driven by the empty
        // messages 1, 3, 5 and 6 sent to it.
        Looper looper = Looper.getMainLooper();
        animHandler = new AnimHandler(this, looper);
        TextSelection.pageIndex = 0;
        TapListener tapListener = new TapListener(this);
        gestureDetector = new GestureDetector(tapListener);
        pageEntries = null;
        // Unlike resetLayout, this path reads lines2 of next without a null check before taking
        // its size.
        if (next != null) {
            pageEntries = next.lines2;
            next.endLine = pageEntries.size() - 1;
        }
        curlEnabled = true;
        this.pageListener = pageListener;
        this.readerListener = listener;
        TextSelection.isDirtyFlag = preserve;
        this.pageState = pageState;
        viewWidth = width;
        viewHeight = height;
        // Example for 480 by 800: zoneDim is round(144) = 144, giving the rect 168, 328, 312, 472.
        int zoneDim = Math.round(Math.min(viewWidth, viewHeight) * 0.3f);
        int zoneLeft = viewWidth / 2 - zoneDim / 2;
        int zoneTop = viewHeight / 2 - zoneDim / 2;
        int zoneRight = viewWidth / 2 + zoneDim / 2;
        int zoneBottom = viewHeight / 2 + zoneDim / 2;
        centerRect = new Rect(zoneLeft, zoneTop, zoneRight, zoneBottom);
        matrixA = new Matrix();
        matrixB = new Matrix();
        pathA = new Path();
        pathB = new Path();
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; strokePaint is also the paint frontBitmap is drawn with
        // in onDraw.
        strokePaint = new Paint(1);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        bitmapPaint = new Paint(1);
        gradientPaintA = new Paint(1);
        gradientPaintB = new Paint(1);
        // tintPaint is static and is only replaced here, so without vibrateEnabled it keeps any
        // earlier value, possibly null, and that is passed to every drawPage.
        if (Settings2.vibrateEnabled) {
            tintPaint = new Paint();
            tintPaint.setColor(Settings2.colorBackground);
        }
        // Must run last: it uses textPaint, pageState and the view size set above.
        resetLayout(originRect, startIndex, pageBase, current, next, previous);
    }

    public static int zoneAt(int x, int y, boolean prev) {
        // When prev is false and the curl started in a middle-band zone, x is moved right by
        // edgeSlop to match the left shift applied in startCurl.
        if (!prev && (2 == touchZone || 5 == touchZone))
            x = x + CurlView.edgeSlop;
        // Returns 1 inside centerRect, otherwise 2 for the left half and 3 for the right half;
        // centerRect must already be built by a constructor or by layoutPage.
        return centerRect.contains(x, y) ? 1 : x < viewWidth / 2 ? 2 : 3;
    }

    private void beginDrag(int x, int y) {
        // Only the first call of a drag computes the step. Example for zone 2 while flipping
        // forward, with viewWidth 480 and x 300: dragX is (480 - 300) / 4 = 45; with y below half
        // height, dragY is -y / 4.
        if (dragX == 0) {
            dragX = 1.0f * (5 == touchZone ? backState == flipState
                    ? -x - edgeSlop : viewWidth - x
                    : backState == flipState ? -x
                    : viewWidth - x) / 4f;
            dragY = 1.0f * (2 == touchZone || 5 == touchZone ? y < viewHeight
                    / 2 ? -y : viewHeight - y
                    : touchZone == 1 || touchZone == 0 ? -y
                    : viewHeight - y) / 4f;
        }
        // Dropping any pending message 3 before sending keeps a single drag step queued.
        animHandler.removeMessages(3);
        animHandler.sendEmptyMessage(3);
    }

    private void resetLayout(Rect rect, int textSize, int pageBase,
                             PageView2 current, PageView2 next, PageView2 previous) {
        // The textSize argument serves three roles: pageOffset, part of pageStart and, at the end,
        // the text size of textPaint.
        originX = rect.left;
        originY = rect.top;
        pageOffset = textSize;
        pageStart = pageBase + textSize;
        currentPage = current;
        nextPage = next;
        prevPage = previous;
        // hasPrevious follows currentPage and hasNext follows prevPage; a page with zero lines
        // counts as absent.
        hasPrevious = currentPage != null && currentPage.lineCount > 0;
        hasNext = prevPage != null && prevPage.lineCount > 0;
        // The page layout is measured at Settings2.largeGap before the text size is switched to
        // smallGap for the status measurements.
        textPaint.setTextSize(Settings2.largeGap);
        if (nextPage != null) {
            pageEntries = nextPage.lines2;
            PageView2.pendingIndex = pageStart;
            if (pageEntries != null) {
                nextPage.endLine = pageEntries.size() - 1;
            } else {
                nextPage.endLine = 0;
            }
            PageView2.measureLayout(textPaint);
        }
        textPaint.setTextSize(Settings2.smallGap);

        // Space left after a time-width string and 9 pixels; for example, if viewWidth is 480 and
        // "12:34" measures 40, pageCount is 431.
        Settings2.pageCount = (int) (viewWidth - textPaint
                .measureText("12:34") - 9);
        // A currentPage value of -1 is left as is; any other value becomes pageCount less the
        // width of a percentage string and 9.
        if (-1 != Settings2.currentPage) {
            Settings2.currentPage = (int) (Settings2.pageCount - textPaint
                    .measureText("12.34%") - 9);
        }
        textPaint.setTextSize(textSize);

        // With the bitmaps already at the view size it returns here, so the bitmaps,
        // PageView2.initCanvas, matrixB and needsRender are left unchanged.
        if (frontBitmap != null) {
            int w = frontBitmap.getWidth();
            int h = frontBitmap.getHeight();
            if (w == viewWidth && h == viewHeight) {
                return;
            }
        }
        if (frontBitmap != null) {
            frontBitmap.recycle();
        }
        // Each of the three bitmaps is full view size in RGB_565; the old one is recycled first so
        // that only one set is held.
        frontBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.RGB_565);
        frontCanvas = new Canvas(frontBitmap);
        frontCanvas.setDrawFilter(drawFilter);
        if (secondBitmap != null) {
            secondBitmap.recycle();
        }
        secondBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.RGB_565);
        backCanvas = new Canvas(secondBitmap);
        backCanvas.setDrawFilter(drawFilter);
        if (thirdBitmap != null) {
            thirdBitmap.recycle();
        }
        thirdBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.RGB_565);
        nextCanvas = new Canvas(thirdBitmap);
        nextCanvas.setDrawFilter(drawFilter);
        if (nextPage != null) {
            PageView2.initCanvas(viewHeight, drawFilter);
        }
        // Stretches the cover to fill the view, for example a 240 by 400 cover in a 480 by 800
        // view scales by 2 on both axes.
        if (pageState.cover != null) {
            matrixB.reset();
            matrixB.postScale(viewWidth * 1.0f / pageState.cover.getWidth(),
                    viewHeight * 1.0f / pageState.cover.getHeight());
        }
        needsRender = true;
    }

    // Picks the dragged corner or edge from the touch-down position
    static void startCurl(CurlView view, float x, float y) {
        // Top and bottom bands are each 20% of the height; a touch in them anchors the curl to the
        // top or bottom right corner, and only the middle band sets a finger position here.
        int halfWidth = (int) (0.5f * viewWidth);
        int edgeHeight = (int) (0.2f * viewHeight);
        if (y < edgeHeight) {
            touchZone = x > viewWidth - halfWidth ? 1 : 0;
            view.flipForward = touchZone == 1;
            view.touchPoint.x = viewWidth;
            view.touchPoint.y = 0;
        } else if (y > viewHeight - edgeHeight) {
            touchZone = x > viewWidth - halfWidth ? 3 : 4;
            view.flipForward = touchZone == 3;
            view.touchPoint.x = viewWidth;
            view.touchPoint.y = viewHeight;
        } else {
            touchZone = x > viewWidth - halfWidth ? 2 : 5;
            view.flipForward = touchZone == 2;
            if (touchZone == 2 || 5 == touchZone) {
                float startY;
                // Example with viewHeight 800 and y 300: (400 - 300) / 2 is 50, above cornerLimit
                // 20, so startY is 800 - 20 = 780 and the anchor is the bottom corner; y 380 gives
                // 790.
                if (y <= viewHeight / halfDivisor) {
                    startY = (viewHeight / halfDivisor - y) / halfDivisor <= cornerLimit
                            ? viewHeight - (viewHeight / halfDivisor - y) / halfDivisor
                            : viewHeight - cornerLimit;
                    view.touchPoint.x = viewWidth;
                    view.touchPoint.y = viewHeight;
                } else {
                    // Below the middle the anchor is the top corner and startY is half the
                    // distance past the middle, capped at cornerLimit.
                    startY = (y - viewHeight / halfDivisor) / halfDivisor <= cornerLimit
                            ? (y - viewHeight / halfDivisor) / halfDivisor
                            : cornerLimit;
                    view.touchPoint.x = viewWidth;
                    view.touchPoint.y = 0;
                }
                // The start is shifted left by edgeSlop but never below x 10; for example, x 50
                // gives 10.
                view.fingerX = x - edgeSlop < 10 ? 10 : x - edgeSlop;
                view.fingerY = startY;
            }
        }
    }

    private void flingPage(boolean forward) {
        if (forward) {
            // With no page to move to, the curl is dropped instead of animating.
            if (!hasNext) {
                resetDrag();
                return;
            }
            // Sends the corner well past the left edge, for example -768 for a width of 480, with
            // y 57 pixels inside the anchored edge.
            targetX = -1.6f * viewWidth;
            if (touchPoint.y == 0) {
                targetY = 57;
            } else {
                targetY = touchPoint.y - 57;
            }
        } else {
            if (!hasPrevious) {
                resetDrag();
                return;
            }
            // Flipping back sends the corner to the right edge, at the top or bottom chosen by the
            // zone or, in the middle band, by which half fingerY is in.
            targetX = viewWidth;

            if (2 == touchZone || 5 == touchZone) {
                targetY = fingerY > viewHeight / 2 ? viewHeight : 0;
            } else if (touchZone == 1 || touchZone == 0) {
                targetY = 0;
            } else {
                targetY = viewHeight;
            }

        }
        // Any queued message 1 is removed so that only one fling runs.
        animHandler.removeMessages(1);
        animHandler.sendEmptyMessage(1);
    }

    static void fling(CurlView view, boolean forward) {
        view.flingPage(forward);
    }

    static boolean canStartCurl(CurlView view) {
        // Requires a page in the chosen direction and a touchZone from 0 to 5, that is, one set by
        // startCurl.
        return view.hasPageToFlip() && isTouchZoneValid();
    }

    static void markFlipDone(CurlView view) {
        // Once set, onTouchEvent ignores the release until resetDrag clears it.
        view.flipDone = true;
    }

    final boolean hasPageToFlip() {
        return (flipForward && hasNext) || (!flipForward && hasPrevious);
    }

    static boolean isTouchZoneValid() {
        return touchZone >= 0 && 6 > touchZone;
    }

    final void resetDrag() {
        // Clearing the shaders and touchZone makes onDraw skip both gradients and the flap;
        // zeroing the finger and flipState makes it draw only page 0.
        touchEnabled = true;
        idle = true;
        flipState = 0;
        fingerY = 0;
        fingerX = 0;
        targetY = 0;
        targetX = 0;
        dragY = 0;
        dragX = 0;
        touchZone = -1;
        flipDone = false;
        pathA.reset();
        pathB.reset();
        matrixA.reset();
        gradientPaintB.setShader(null);
        gradientPaintA.setShader(null);
    }

    private void finishNext() {
        // With a next page and no active curl, the flip is handed to animHandler as message 6.
        // With a curl in progress and a next page, nothing happens here.
        if (hasNext && fingerX == 0.0 && fingerY == 0.0) {
            animHandler.sendEmptyMessage(6);
        } else {
            if (!hasNext) {
                // Without a next page, the slots shift down by one: currentPage is dropped after
                // getBookTitle is called on it, nextPage moves to currentPage and prevPage becomes
                // nextPage and is then cleared.
                if (prevPage != null) {
                    if (currentPage != null)
                        currentPage.getBookTitle();
                    currentPage = nextPage;
                    nextPage = prevPage;
                    PageView2.pendingIndex = pageStart;
                    // pageEntries and nextPage.endLine follow nextPage whenever it changes. A
                    // null lines2 gives endLine 0.
                    pageEntries = nextPage.lines2;
                    if (pageEntries != null) {
                        nextPage.endLine = pageEntries.size() - 1;
                    } else {
                        nextPage.endLine = 0;
                    }
                    prevPage = null;
                }
                // Called whenever hasNext is false, even when prevPage was null and no slot moved.
                readerListener.onPageDown();
            }
        }
    }

    private void finishPrevious() {
        // Mirror of finishNext: message 5 for an idle flip back, otherwise the slots shift up and
        // readerListener.onPageUp is called.
        if (hasPrevious && fingerX == 0.0 && fingerY == 0.0) {
            animHandler.sendEmptyMessage(5);
        } else {
            if (!hasPrevious) {
                if (currentPage != null) {
                    if (prevPage != null)
                        prevPage.getBookTitle();
                    prevPage = nextPage;
                    nextPage = currentPage;
                    pageEntries = nextPage.lines2;
                    if (pageEntries != null)
                        nextPage.endLine = pageEntries.size() - 1;
                    else
                        nextPage.endLine = 0;
                    currentPage = null;
                }
                readerListener.onPageUp();
            }
        }
    }

    @Override
    public final void onShow() {
        // onShow and onPageDown both route to finishNext.
        finishNext();
    }

    /**
     * Removes mark index from every line of the three page slots, reaching nextPage through
     * pageEntries; null line lists are skipped.
     */
    public final void removeMarkAt(int index) {
        if (pageEntries != null) {
            for (Iterator i = pageEntries.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.removeMark(index);
            }
        }
        if (currentPage != null && currentPage.lines2 != null) {
            for (Iterator i = currentPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.removeMark(index);
            }
        }

        if (prevPage != null && prevPage.lines2 != null) {
            for (Iterator i = prevPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.removeMark(index);
            }
        }
    }

    @Override
    public final void layoutPage(int width, int height, Rect pageRect,
                                 int baseIndex, int startIndex, Typeface typeface, PageView2 pagePrev,
                                 PageView2 pageCurr, PageView2 pageNext) {
        viewWidth = width;
        viewHeight = height;
        int zoneDim = Math.round(Math.min(viewWidth, viewHeight) * 0.3f);
        // The zone rect is rebuilt for the new size here as in the constructor, before resetLayout
        // runs.
        centerRect = null;
        int zoneLeft = viewWidth / 2 - zoneDim / 2;
        int zoneTop = viewHeight / 2 - zoneDim / 2;
        int zoneRight = viewWidth / 2 + zoneDim / 2;
        int zoneBottom = viewHeight / 2 + zoneDim / 2;
        centerRect = new Rect(zoneLeft, zoneTop, zoneRight, zoneBottom);
        textPaint.setTypeface(typeface);
        // Arguments are passed on shifted: baseIndex fills the textSize slot, startIndex becomes
        // pageBase, and pagePrev, pageCurr and pageNext become currentPage, nextPage and prevPage.
        resetLayout(pageRect, baseIndex, startIndex, pagePrev, pageCurr,
                pageNext);
        postInvalidate();
    }

    /**
     * Index -1, 0 and 1 draw currentPage, nextPage and prevPage; any other index draws nothing,
     * and a null slot is skipped.
     */
    public final void drawPage(int pageIndex, Canvas canvas, Paint paint) {
        switch (pageIndex) {
            case -1: {
                if (currentPage != null) {
                    currentPage
                            .drawPage(canvas, paint, tintPaint, originX,
                                    originY, pageStart, pageState, null,
                                    nextPage, matrixB, pageOffset, pageIndex,
                                    0);
                }
                break;
            }
            case 0: {
                // Only page 0 gets the selection highlights; the other slots pass null.
                if (nextPage != null) {
                    nextPage
                            .drawPage(canvas, paint, tintPaint, originX,
                                    originY, pageStart, pageState,
                                    TextSelection.highlights, nextPage, matrixB,
                                    pageOffset, pageIndex, 0);
                }
                break;
            }
            case 1: {
                if (prevPage != null) {
                    prevPage
                            .drawPage(canvas, paint, tintPaint, originX,
                                    originY, pageStart, pageState, null,
                                    nextPage, matrixB, pageOffset, pageIndex,
                                    0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void setText(int index, String text) {
        // Sets the label of mark index on every line of the three slots that has it; lines without
        // it are left unchanged.
        if (pageEntries != null) {
            for (Iterator i = pageEntries.iterator(); i.hasNext(); ) {
                LayoutBlock entry = (LayoutBlock) i.next();
                Mark mark = entry.findMark(index);
                if (mark != null) {
                    mark.label = text;
                }
            }
        }
        if (currentPage != null && currentPage.lines2 != null) {

            for (Iterator i = currentPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock entry = (LayoutBlock) i.next();
                Mark mark = entry.findMark(index);
                if (mark != null) {
                    mark.label = text;
                }
            }
        }

        if (prevPage != null && prevPage.lines2 != null) {

            for (Iterator i = prevPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock entry = (LayoutBlock) i.next();
                Mark mark = entry.findMark(index);
                if (mark != null) {
                    mark.label = text;
                }
            }
        }
    }

    @Override
    public final void onPageLoaded(PageState state) {
        // A null state is ignored; otherwise the new cover scale is computed and a full re-render
        // is requested.
        if (state != null) {
            pageState = state;
            if (pageState.cover != null) {
                matrixB.reset();
                matrixB.postScale(viewWidth * 1.0f / state.cover.getWidth(),
                        viewHeight * 1.0f / state.cover.getHeight());
            }
            needsRender = true;
            postInvalidate();
        }
    }

    @Override
    public final void addPage(PageView2 newPage) {
        // A page that drops out of the slot has getBookTitle called on it before being replaced.
        if (newPage == null && currentPage != null) {
            currentPage.getBookTitle();
        }
        currentPage = newPage;
        // hasPrevious tracks the new page, so the next back flip sees it at once.
        hasPrevious = currentPage != null && currentPage.lineCount > 0;
    }

    @Override
    public final void onHide() {
        finishPrevious();
    }

    @Override
    public final void removePage(PageView2 newPage) {
        if (newPage == null && prevPage != null) {
            prevPage.getBookTitle();
        }
        prevPage = newPage;
        // Same as addPage but for prevPage and hasNext.
        hasNext = prevPage != null && prevPage.lineCount > 0;
    }

    @Override
    public final PageView2 getCurrentPage() {
        return currentPage;
    }

    @Override
    public final void setCurrentPage(PageView2 pageView) {
        // Redraws only when the given page is in one of the three slots; other pages are ignored.
        if (currentPage == pageView || nextPage == pageView || prevPage == pageView) {
            postInvalidate();
        }
    }

    @Override
    public final PageView2 getNextPage() {
        return nextPage;
    }

    @Override
    public final PageView2 getPrevPage() {
        return prevPage;
    }

    @Override
    public final void recycle() {
        // Each page slot has getBookTitle called on it, then each bitmap not already recycled is
        // recycled and set to null, so a later resetLayout rebuilds all three.
        if (currentPage != null) {
            currentPage.getBookTitle();
        }
        if (nextPage != null) {
            nextPage.getBookTitle();
        }
        if (prevPage != null) {
            prevPage.getBookTitle();
        }
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap.recycle();
            secondBitmap = null;
        }
        if (thirdBitmap != null && !thirdBitmap.isRecycled()) {
            thirdBitmap.recycle();
            thirdBitmap = null;
        }
    }

    public final void clearMarks() {
        // Sets marks to null on every line of the three slots, unlike removeMarkAt, which removes
        // a single index.
        if (pageEntries != null) {
            for (Iterator i = pageEntries.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.marks = null;
            }
        }
        if (currentPage != null && currentPage.lines2 != null) {
            for (Iterator i = currentPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.marks = null;
            }
        }

        if (prevPage != null && prevPage.lines2 != null) {
            for (Iterator i = prevPage.lines2.iterator(); i.hasNext(); ) {
                LayoutBlock line = (LayoutBlock) i.next();
                line.marks = null;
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
        // Returns true when it handled the back key: selectionMode 0 clears the selection, and a
        // showing label menu is dismissed after selectionMode is set to -1.
        if (PageView2.selectionMode == 0) {
            PageView2.clearSelection(pageEntries, PageView2.selection);
            postInvalidate();
            return true;
        } else {
            // Reached with selectionMode other than 0; without an animating callback the key is
            // left unhandled and false is returned.
            com.jb.book.layout.ReaderControl session = com.jb.book.layout.ReaderControl.getInstance();
            if (session.callback.isAnimating()) {
                PageView2.selectionMode = -1;
                PageView2.invalidateCache();
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(drawFilter);
        // Moves a finger at the bottom edge to viewHeight - 2, which keeps fingerY - touchPoint.y
        // nonzero when the anchor is the bottom corner, since that difference divides below.
        if (Math.round(fingerY) == viewHeight
                || Math.round(fingerY) == viewHeight - 1) {
            fingerY = viewHeight - 2;
        }
        // Build the curl geometry while a corner is dragged
        if (fingerX != 0.0 && fingerY != 0.0) {
            // Defaults for the curl radius and the shadow width, reduced below for short drags.
            float curlRadius = 55f;
            float shadowWidth = 20f;

            // Fold line crossings with the page edges
            controlA.x = touchPoint.x;
            // Solves for the point on the corner's vertical edge equidistant from finger and
            // corner. Example with corner 480, 0 and finger 380, 100: (100 * 100 / 100 + 100) / 2
            // gives controlA 480, 100.
            controlA.y = ((controlA.x * 2 - fingerX - touchPoint.x)
                    * (touchPoint.x - fingerX) / (fingerY - touchPoint.y)
                    + (fingerY + touchPoint.y)) / 2;
            controlB.y = touchPoint.y;
            // Same on the horizontal edge; the example gives controlB 380, 0, which is 100 from
            // both finger and corner.
            controlB.x = ((controlB.y * 2 - fingerY - touchPoint.y)
                    * (fingerY - touchPoint.y) / (touchPoint.x - fingerX)
                    + (fingerX + touchPoint.x)) / 2;

            // midpoint (x,y)
            float xMid = (fingerX + touchPoint.x) / 2;
            // The fold line passes through this midpoint of finger and corner, and the angle is
            // that of the finger-corner segment in degrees.
            float yMid = (fingerY + touchPoint.y) / 2;
            //angle
            float originAngle = (float) (180 * Math.atan((fingerY - touchPoint.y)
                    / (fingerX - touchPoint.x)) / Math.PI);

            // Mirror across the fold line
            matrixA.reset();
            // The steps are applied in order: move the midpoint to the origin, rotate the segment
            // onto the x axis, flip x, then undo the rotation and the move.
            matrixA.postTranslate(-xMid, -yMid);
            matrixA.postRotate(-originAngle);
            matrixA.postScale(-1f, 1f);
            matrixA.postRotate(originAngle);
            matrixA.postTranslate(xMid, yMid);

            // Example: a finger 100 left of and 100 below the corner gives about 141.4, so the
            // radius stays 55 and the shadow stays 20; a distance of 60 gives 30 and 10.
            float pickDistance = (float) Math.sqrt((touchPoint.x - fingerX) * (touchPoint.x - fingerX) + (touchPoint.y - fingerY) * (touchPoint.y - fingerY));
            if (pickDistance / 2 < 55) {
                curlRadius = pickDistance / 2;
            }
            if (pickDistance / 6 < 20) {
                shadowWidth = pickDistance / 6;
            }

            float bezierStartX;
            float bezierStartY;
            float foldStartX;
            float foldStartY;
            float foldControlX;
            float foldControlY;
            float bezierControlX;
            float bezierControlY;
            float bezierVertexX;
            float bezierVertexY;
            float bezierStartX2;
            float bezierStartY2;
            float foldStartX2;
            float foldStartY2;
            float foldControlX2;
            float foldControlY2;
            float bezierControlX2;
            float bezierControlY2;
            float bezierVertexX2;
            float bezierVertexY2;
            float gradientStartX;
            float gradientStartY;
            float otherVertexX;
            float otherVertexY;

            // The top-corner and bottom-corner branches differ in how the shadow offset is applied
            // and in which vertex the gradient starts from.
            if (touchPoint.y == 0) {
                bezierStartY2 = controlA.y + ((controlA.y - fingerY)
                        * (controlB.x - fingerX) / (controlA.x - fingerX)
                        + fingerY) * shadowWidth / (touchPoint.x - controlB.x);
                bezierStartX = controlB.x - shadowWidth * (controlA.y - touchPoint.y)
                        / (touchPoint.x - fingerX);
                // The curve start on the horizontal edge is held to at most half the
                // corner-to-controlB distance beyond controlB; in that case the fold start on the
                // flap is the midpoint of finger and controlB.
                if (bezierStartX < controlB.x - (touchPoint.x - controlB.x) / 2) {
                    foldStartX = (fingerX + controlB.x) / 2;
                    foldStartY = (fingerY + controlB.y) / 2;
                    bezierStartX = controlB.x - (touchPoint.x - controlB.x) / 2;
                } else {
                    foldStartX = controlB.x - (controlB.x - bezierStartX) * (controlB.x - fingerX) / (touchPoint.x - controlB.x);
                    foldStartY = controlB.y - (controlB.x - bezierStartX) * (controlB.y - fingerY) / (touchPoint.x - controlB.x);
                }
                bezierStartY = touchPoint.y;
                foldControlX = (controlB.x + foldStartX) / 2;
                foldControlY = (controlB.y + foldStartY) / 2;
                bezierControlX = (controlB.x + bezierStartX) / 2;
                bezierControlY = touchPoint.y;
                bezierVertexX = (foldControlX + bezierControlX) / 2;
                bezierVertexY = (foldControlY + bezierControlY) / 2;
                // Same limit for the start on the vertical edge beyond controlA; since y grows
                // downward from a top corner, the limit is tested with greater-than.
                if (bezierStartY2 > controlA.y + (controlA.y - touchPoint.y) / 2) {
                    foldStartX2 = (fingerX + controlA.x) / 2;
                    foldStartY2 = (fingerY + controlA.y) / 2;
                    bezierStartY2 = controlA.y + (controlA.y - touchPoint.y) / 2;
                } else {
                    foldStartX2 = controlA.x - (bezierStartY2 - controlA.y) * (controlA.x - fingerX) / (controlA.y - touchPoint.y);
                    foldStartY2 = controlA.y - (bezierStartY2 - controlA.y) * (controlA.y - fingerY) / (controlA.y - touchPoint.y);
                }
                bezierStartX2 = touchPoint.x;
                foldControlX2 = (controlA.x + foldStartX2) / 2;
                foldControlY2 = (controlA.y + foldStartY2) / 2;
                bezierControlX2 = touchPoint.x;
                bezierControlY2 = (controlA.y + bezierStartY2) / 2;
                otherVertexX = (foldControlX2 + bezierControlX2) / 2;
                otherVertexY = (foldControlY2 + bezierControlY2) / 2;
                gradientStartX = bezierVertexX;
                gradientStartY = bezierVertexY;
                bezierVertexY2 = otherVertexY;
                bezierVertexX2 = otherVertexX;
            } else {
                // For a bottom corner the vertical offsets run upward, so the limit for the second
                // start below is tested with less-than.
                bezierStartX = controlB.x
                        - (touchPoint.x - ((controlA.y - controlB.y)
                        * (fingerX - controlB.x) / (fingerY - controlB.y) + controlB.x))
                        * shadowWidth / (touchPoint.y - controlA.y);
                bezierStartY2 = controlA.y - shadowWidth * (touchPoint.x - controlB.x)
                        / (touchPoint.y - fingerY);
                if (bezierStartX < controlB.x - (touchPoint.x - controlB.x) / 2) {
                    foldStartX = (fingerX + controlB.x) / 2;
                    foldStartY = (fingerY + controlB.y) / 2;
                    bezierStartX = controlB.x - (touchPoint.x - controlB.x) / 2;
                } else {
                    foldStartX = controlB.x - (controlB.x - bezierStartX) * (controlB.x - fingerX) / (touchPoint.x - controlB.x);
                    foldStartY = controlB.y - (controlB.x - bezierStartX) * (controlB.y - fingerY) / (touchPoint.x - controlB.x);
                }
                bezierStartY = touchPoint.y;
                foldControlX = (controlB.x + foldStartX) / 2;
                foldControlY = (controlB.y + foldStartY) / 2;
                bezierControlX = (controlB.x + bezierStartX) / 2;
                bezierControlY = touchPoint.y;
                bezierVertexX = (foldControlX + bezierControlX) / 2;
                bezierVertexY = (foldControlY + bezierControlY) / 2;
                if (bezierStartY2 < controlA.y + (controlA.y - touchPoint.y) / 2) {
                    foldStartX2 = (fingerX + controlA.x) / 2;
                    foldStartY2 = (fingerY + controlA.y) / 2;
                    bezierStartY2 = controlA.y + (controlA.y - touchPoint.y) / 2;
                } else {
                    foldStartX2 = controlA.x - (bezierStartY2 - controlA.y) * (controlA.x - fingerX) / (controlA.y - touchPoint.y);
                    foldStartY2 = controlA.y - (bezierStartY2 - controlA.y) * (controlA.y - fingerY) / (controlA.y - touchPoint.y);
                }
                bezierStartX2 = touchPoint.x;
                foldControlX2 = (controlA.x + foldStartX2) / 2;
                foldControlY2 = (controlA.y + foldStartY2) / 2;
                bezierControlX2 = touchPoint.x;
                bezierControlY2 = (controlA.y + bezierStartY2) / 2;
                // Here the gradient starts from the vertex on the vertical-edge curve instead of
                // the horizontal one.
                gradientStartX = (foldControlX2 + bezierControlX2) / 2;
                gradientStartY = (foldControlY2 + bezierControlY2) / 2;
                otherVertexY = bezierVertexY;
                otherVertexX = bezierVertexX;
                bezierVertexY2 = gradientStartY;
                bezierVertexX2 = gradientStartX;
            }

            // Shadow offsets perpendicular to the line between the curve vertices
            float gradientDx = (float) Math.sqrt(curlRadius * curlRadius
                    / ((otherVertexX - gradientStartX) * (otherVertexX - gradientStartX)
                    / (otherVertexY - gradientStartY) / (otherVertexY - gradientStartY) + 1));
            // gradientDx and gradientDy form a vector of length curlRadius; the branch below gives
            // it opposite directions for the two gradients.
            float gradientDy = (float) Math.sqrt(curlRadius * curlRadius
                    - gradientDx * gradientDx);
            float foldGradientEndY;
            float foldGradientEndX;
            float gradientEndX;
            float gradientEndY;
            if (touchPoint.y == 0) {
                foldGradientEndY = gradientDy + gradientStartY;
                foldGradientEndX = gradientStartX - gradientDx;
                gradientEndX = gradientStartX + gradientDx;
                gradientEndY = gradientStartY - gradientDy;
            } else {
                foldGradientEndY = gradientStartY - gradientDy;
                foldGradientEndX = gradientStartX - gradientDx;
                gradientEndX = gradientStartX + gradientDx;
                gradientEndY = gradientStartY + gradientDy;
            }
            // Both gradients go from pageState.overlayColor to pageState.flags over curlRadius
            // pixels and clamp beyond that.
            LinearGradient gradientA = new LinearGradient(gradientStartX, gradientStartY, gradientEndX, gradientEndY,
                    new int[]{pageState.overlayColor, pageState.flags}, null, Shader.TileMode.CLAMP);

            LinearGradient gradientB = new LinearGradient(gradientStartX, gradientStartY, foldGradientEndX, foldGradientEndY,
                    new int[]{pageState.overlayColor, pageState.flags}, null, Shader.TileMode.CLAMP);
            gradientPaintA.setShader(gradientA);
            gradientPaintB.setShader(gradientB);

            // pathA runs from the corner along one edge to the curve start, along the curve to its
            // vertex, across to the other vertex and back along the other curve to the corner.
            pathA.reset();
            pathA.moveTo(touchPoint.x, touchPoint.y);
            pathA.lineTo(bezierStartX, bezierStartY);
            pathA.quadTo(bezierControlX, bezierControlY, bezierVertexX, bezierVertexY);
            pathA.lineTo(bezierVertexX2, bezierVertexY2);
            pathA.quadTo(bezierControlX2, bezierControlY2, bezierStartX2, bezierStartY2);
            pathA.lineTo(touchPoint.x, touchPoint.y);
            pathA.setLastPoint(touchPoint.x, touchPoint.y);

            // pathB uses the same vertices but starts at the finger and follows the fold curves,
            // outlining the flap.
            pathB.reset();
            pathB.moveTo(fingerX, fingerY);
            pathB.lineTo(foldStartX, foldStartY);
            pathB.quadTo(foldControlX, foldControlY, bezierVertexX, bezierVertexY);
            pathB.lineTo(bezierVertexX2, bezierVertexY2);
            pathB.quadTo(foldControlX2, foldControlY2, foldStartX2, foldStartY2);
            pathB.lineTo(fingerX, fingerY);
            pathB.setLastPoint(fingerX, fingerY);
        }
        boolean drawPreparedPage;
        // Only a page at rest, with flipState 0 and no finger position, skips the prepared layers.
        if (flipState == 0 && fingerX == 0.0 && fingerY == 0.0) {
            drawPreparedPage = false;
        } else {
            drawPreparedPage = true;
        }
        int prev;
        int pageIndex;
        int next;
        Bitmap pageBitmap;
        // Forward flips reveal page 1 under the curl and mirror secondBitmap, which holds page 0;
        // back flips use page -1 as the base, reveal page 0 and mirror thirdBitmap, which holds
        // page -1.
        if (drawPreparedPage) {
            if (flipForward) {
                prev = 0;
            } else {
                prev = -1;
            }
            if (flipForward) {
                pageIndex = 1;
            } else {
                pageIndex = 0;
            }
            if (flipForward) {
                next = 0;
            } else {
                next = -1;
            }
            if (flipForward) {
                pageBitmap = secondBitmap;
            } else {
                pageBitmap = thirdBitmap;
            }
        } else {
            // At rest only page 0 is drawn; -2 disables the revealed page and the flap.
            prev = 0;
            pageIndex = -2;
            next = -2;
            pageBitmap = null;
        }
        // The highlight list is emptied each frame before page 0 is drawn with it.
        if (TextSelection.highlights != null)
            TextSelection.highlights.clear();

        if (!CurlView.curlEnabled) {
            drawPage(0, canvas, textPaint);

            nextPage.drawOverlay(canvas, this, null);
            return;
        }
        if (prev == -2)
            prev = 0;
        // secondBitmap receives page 0 and thirdBitmap page -1, the sources for the mirrored flap.
        if (needsRender) {
            drawPage(0, backCanvas, textPaint);
            drawPage(-1, nextCanvas, textPaint);
        }
        // Pass 0 draws the base page, and pass 1 layers the revealed page, the gradient and the
        // flap on top in that order.
        for (int index = 0; index < 2; index++) {
            if (index == 0) {
                if (prev == 0) {
                    drawPage(0, canvas, textPaint);
                } else {
                    drawPage(-1, canvas, textPaint);
                }
                // Restores the text size to pageOffset after the base page.
                textPaint.setTextSize(pageOffset);
            } else {
                // Pass 1 only paints the revealed page while a curl is active.
                if (pageIndex != -2) {
                    canvas.save();
                    // Clip to the uncovered corner area
                    canvas.clipPath(pathA);
                    // Draw page
                    if (1 == pageIndex)
                        drawPage(1, canvas, textPaint);
                    else if (prev != 0)
                        drawPage(0, canvas, textPaint);
                    // Restore
                    canvas.restore();
                }
                // Draw gradient
                if (gradientPaintA.getShader() != null) {
                    // The shadow gradient is clipped to pathA so that it only darkens the revealed
                    // area.
                    canvas.save();
                    canvas.clipPath(pathA);
                    canvas.drawPaint(gradientPaintA);
                    canvas.restore();
                }
                // Draw the back of the curling page
                if (touchZone != -1 && next != -2) {
                    frontCanvas.save();
                    // Clip to the folded flap
                    frontCanvas.clipPath(pathB);
                    // Draw the mirrored page
                    if (pageBitmap != null && !pageBitmap.isRecycled())
                        frontCanvas.drawBitmap(pageBitmap, matrixA, bitmapPaint);
                    // The shadow color is laid over the mirrored image inside the flap clip.
                    frontCanvas.drawColor(pageState.shadowColor);
                    frontCanvas.restore();
                    // This clip is not restored; it stays in effect for the flap bitmap and
                    // gradient, which are the last things drawn this frame.
                    canvas.clipPath(pathB);
                    // Draw the flap
                    if (this.frontBitmap != null && !this.frontBitmap.isRecycled())
                        canvas.drawBitmap(this.frontBitmap, 0, 0, strokePaint);
                    // Draw gradient
                    if (gradientPaintB.getShader() != null) {
                        // Gradient B spans the fold in the opposite direction to gradient A.
                        canvas.drawPaint(gradientPaintB);
                    }
                }
            }
        }
    }

    @Override
    protected final void onLayout(boolean pChanged, int pLeft, int pTop,
                                  int pRight, int pBottom) {
        // Uses the laid-out size from getWidth and getHeight rather than the static size fields.
        if (pageState.cover != null) {
            matrixB.reset();
            matrixB.postScale(getWidth() * 1.0f / pageState.cover.getWidth(),
                    getHeight() * 1.0f / pageState.cover.getHeight());
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent pEvent) {
        // Events are consumed without action while touch is disabled or no page is shown.
        if (!touchEnabled || nextPage == null)
            return true;
        // Generate gestures
        gestureDetector.onTouchEvent(pEvent);
        // The gesture detector has already seen the event; coordinates are truncated to whole
        // pixels.
        int eventAction = pEvent.getAction();
        int x = (int) pEvent.getX();
        int y = (int) pEvent.getY();
        // A touch the page handles itself stops here, before any curl handling.
        if (nextPage.handleTouch(pEvent, eventAction, originX, textPaint,
                pageListener, 0))
            return true;
        // Release handling needs a page in the curl direction, no finished flip, a zone from
        // startCurl, curling on and selectionMode other than 0.
        if ((eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL)
                && hasPageToFlip() && !flipDone && isTouchZoneValid()
                && curlEnabled && TextSelection.selectionMode != 0) {
            // A tap in the center with no running animation cancels the curl
            if (zoneAt(x, y, true) == 1
                    && !(animHandler.hasMessages(2)
                    || animHandler.hasMessages(1)
                    || animHandler.hasMessages(3))) {
                resetDrag();
            } else if (forwardState == flipState) {
                // For zone 2 the finger was shifted left by edgeSlop, so it is added back. Example
                // with width 480: fingerX 150 gives 210, at or left of 240, so the page flings;
                // fingerX 200 gives 260 and the drag continues.
                if (2 == touchZone) {
                    if (!(fingerX + edgeSlop > viewWidth * 0.5f)) {
                        flingPage(true);
                    } else {
                        beginDrag((int) fingerX, (int) fingerY);
                    }
                } else if (!(fingerX > viewWidth * 0.5f)) {
                    flingPage(true);
                } else {
                    beginDrag((int) fingerX, (int) fingerY);
                }
            } else if (backState == flipState) {
                // Back flips fling once the finger passes the middle towards the right, with zone
                // 5 adding edgeSlop as zone 2 does.
                if (5 == touchZone) {
                    if (fingerX + edgeSlop > viewWidth * 0.5f) {
                        flingPage(false);
                    } else {
                        beginDrag((int) fingerX, (int) fingerY);
                    }
                } else if (fingerX > viewWidth * 0.5f) {
                    flingPage(false);
                } else {
                    beginDrag((int) fingerX, (int) fingerY);
                }
            }
        }
        // Every event reaching here redraws and is reported as consumed, including ones that
        // changed nothing.
        invalidate();
        return true;
    }

}
