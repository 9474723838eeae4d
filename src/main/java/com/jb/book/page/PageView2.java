/*
 * Renders one reading page onto a Canvas and routes its touches. The page holds laid-out text
 * lines and image blocks, saved highlights, a live text selection with drag handles, an optional
 * overlay button with a centred title, an optional corner bitmap, and a footer with a shortened
 * title, a progress percentage and a time label. setContent supplies the blocks, drawPage paints
 * them on every frame, and getBookTitle releases them. Static state is shared by every instance:
 * the constructor loads the shared buffers, measureLayout places the title inside them, and
 * initCanvas allocates the offscreen bitmap that drawOverlay uses as a magnifier. The touch
 * handlers change selectionMode and turn page turning off or on through the static flags of
 * CurlView or PageView3.
 */
package com.jb.book.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.Mark;
import com.jb.book.layout.PositionInfo;
import com.jb.book.layout.ReaderControl;

import java.util.LinkedList;
import java.util.List;

public final class PageView2 extends TextSelection {
    private String progressText;
    /**
     * Blocks drawn by drawPage, the same list that setContent also stores in the inherited lines
     * field used for selection hit tests.
     */
    List<LayoutBlock> lines2 = null;
    private String title2;
    /**
     * Number of leading blocks drawn from lines2. drawPage skips all text when lines2 holds fewer
     * entries than this.
     */
    int lineCount = 0;
    private boolean showCorner = false;
    private Bitmap cornerBitmap = null;
    private Paint bitmapPaint;
    /**
     * X position of the corner bitmap, taken from Settings2.tapRadius when the page is built.
     */
    private int cornerX;
    /**
     * Vertical base for the footer row. Footer text is drawn at baseY + Settings2.touchSlop.
     */
    private int baseY = 0;
    /**
     * Static, so the most recently constructed page sets the width used by initCanvas and by the
     * right-edge mark icons on every page.
     */
    private static int pageWidth = 0;
    /**
     * Cleared the first time the footer title is trimmed, so later frames reuse the shortened
     * string without measuring it again.
     */
    private boolean needsTitleTrim = true;

    /**
     * Loads the shared overlay buffers and title only while they are still null, so they are
     * fetched once and reused by later pages. measureLayout depends on backBuffer being loaded
     * here.
     */
    public PageView2(int width, int y) {
        this.bitmapPaint = new Paint(1);
        if (cornerBitmap == null) {
            cornerBitmap = ReaderControl.getInstance().callback.getCover(0);
        }
        pageWidth = viewWidth = width;
        this.baseY = y;
        this.cornerX = Settings2.tapRadius;
        if (backBuffer == null) {
            backBuffer = ReaderControl.getInstance().callback.getCover(1);
        }
        if (frontBuffer == null) {
            frontBuffer = ReaderControl
                    .getInstance().callback.getCover(2);
        }
        if (title == null) {
            title = ReaderControl.getInstance().callback.getTitle(0);
        }
    }

    /**
     * Reuses the offscreen bitmap while its width still equals pageWidth, and otherwise recycles
     * it and allocates a new RGB_565 bitmap with a Canvas bound to it. drawOverlay draws the page
     * into that Canvas.
     */
    public static void initCanvas(int height, DrawFilter drawFilter) {
        if (loupeBitmap != null) {
            if (pageWidth == loupeBitmap.getWidth()) {
                return;
            }
            loupeBitmap.recycle();
        }
        loupeBitmap = Bitmap.createBitmap(pageWidth, height,
                Bitmap.Config.RGB_565);
        canvas = new Canvas(loupeBitmap);
        canvas.setDrawFilter(drawFilter);
    }

    /**
     * Centres the title inside backBuffer. For a 200 px wide buffer and a 120 px title, lastOffset
     * is (200 - 120) >> 1 = 40. For a 100 px tall buffer, largeGap 20 and ascent -15, the baseline
     * lastPosition is ((100 - 20) >> 1) + 15 = 55. bounds is the buffer rectangle moved 5 px
     * right; it is used both for drawing and for touch hit tests. Nothing is set while backBuffer
     * is null.
     */
    public static void measureLayout(Paint paint) {
        int width = title != null ? (int) paint.measureText(title) : 0;
        if (backBuffer != null) {
            lastOffset = (backBuffer.getWidth() - width) >> 1;
            lastPosition = ((backBuffer.getHeight() - Settings2.largeGap) >> 1)
                    - ((int) paint.ascent());
            bounds = new Rect(5, 0, backBuffer.getWidth() + 5,
                    backBuffer.getHeight());
        }
    }

    /**
     * Accepts only 0, 1 and 2.
     */
    private static boolean isValidMode(int mode) {
        return mode >= 0 && mode < 3;
    }

    final void drawPage(Canvas canvas, Paint paint, Paint paint2, int x,
            int y, int scrollY, PageState state, List highlights,
            PageView2 pageView2, Matrix text, int lastIndex, int backPos,
            int offsetX) {
        int i;
        // A live cover bitmap is drawn through the given matrix. Without one, the plain colour
        // fill happens only when offsetX is 0.
        if (state.cover != null && !state.cover.isRecycled()) {
            canvas.drawBitmap(state.cover, text, paint);
        } else if (offsetX == 0) {
            canvas.drawColor(state.lineColor);
        }
        if (pageView2 != null) {
            paint.setColor(-7827567);
            paint.setTextSize((float) Settings2.largeGap);
            // backPos of -1 or 1 shifts the index checked by isValidMode one step down or up.
            // While enabled is set by handleTouchPress, the pressed frontBuffer is drawn instead
            // of backBuffer.
            if (isDirtyFlag) {
                i = pageIndex;
                if (backPos == -1) {
                    i--;
                } else if (backPos == 1) {
                    i++;
                }
                if (isValidMode(i)) {
                    if (enabled) {
                        if (frontBuffer != null && !frontBuffer.isRecycled()) {
                            canvas.drawBitmap(frontBuffer, bounds.left
                                    + offsetX, bounds.top, paint);
                        }
                    } else if (backBuffer != null && !backBuffer.isRecycled()) {
                        canvas.drawBitmap(backBuffer, bounds.left + offsetX,
                                bounds.top, paint);
                    }
                    canvas.drawText(title, lastOffset + offsetX, lastPosition,
                            paint);
                }
            }
        }
        paint.setColor(state.backColor);
        paint.setTextSize((float) lastIndex);
        if (lines2 != null && lines2.size() >= lineCount) {
            // selectionIndices[0] starts at -1 so the first labelled mark found always gets its
            // icon. The end-handle slots stay -1 unless the selection's last line is drawn.
            int scrolledY = y + scrollY;
            // [0]: id of the last mark drawn with an icon, [1] and [2]: end handle position
            int[] selectionIndices = new int[] { -1, -1, -1 };
            selectionIndices[0] = -1;
            i = 0;
            while (i < lineCount) {
                LayoutBlock block = (LayoutBlock) lines2
                        .get(i);
                int drawX = x + offsetX;
                // Kind 1 is a text line made of positioned segments and kind 3 is an image block.
                // Any other kind is skipped. Each break below leaves only the switch, so the loop
                // goes on to the next block.
                switch (block.kind) {
                case 1:
                    List segments = block.segments;
                    int ascent = (int) paint.ascent();
                    // The highlight band reaches half the line spacing above the glyph top and
                    // below the line height, inset by 1 px. With scrolledY 100, padTop 20, ascent
                    // -16, lineSpacing 8 and lineWidth 24, top is 100+20-16-4+1 = 101 and bottom
                    // is 100+20+24-16+4-1 = 131.
                    int top = (int) (scrolledY + block.padTop + ascent
                            - (Settings2.lineSpacing >> 1) + 1.0f);
                    int bottom = (int) (scrolledY + block.padTop
                            + block.lineWidth + ascent
                            + (Settings2.lineSpacing >> 1) - 1.0f);
                    int highlightX2 = 0;
                    int highlightX1 = 0;
                    if (block.marks != null && ((LinkedList) block.marks).size() > 0) {
                        // pickMark is given the id of the mark whose icon was last drawn. A
                        // labelled mark gets its icon at the right page edge only when its id
                        // differs from that one, so a mark running over several lines shows one
                        // icon. The icon is chosen by the mark colour.
                        Mark tempHighlight = block.pickMark(selectionIndices[0]);
                        if (tempHighlight != null) {
                            if (tempHighlight.label != null
                                    && tempHighlight.label.length() > 0
                                    && selectionIndices[0] != tempHighlight.id) {
                                canvas.drawBitmap(
                                        tempHighlight.color == Settings2.colorText ? TextSelection.startHandle
                                                : tempHighlight.color == Settings2.colorShadow ? TextSelection.cursorHandle
                                                        : TextSelection.endHandle,
                                        (pageWidth - TextSelection.handleWidth)
                                                + offsetX, top, paint);
                                selectionIndices[0] = tempHighlight.id;
                                if (highlights != null) {
                                    TextSelection.addHighlight(
                                            tempHighlight, top);
                                }
                            }
                        }
                        LinkedList highlightList = (LinkedList) block.marks;
                        int offset = 0;
                        highlightX2 = 0;
                        highlightX1 = 0;
                        while (offset < highlightList
                                .size()) {
                            Mark item = (Mark) highlightList
                                    .get(offset);
                            // A mark starting at 0 begins at the block's left padding. Otherwise
                            // it begins at the x offset of the segment found by findLineIndex for
                            // its start. The right end is the end segment's x plus the measured
                            // width of that segment's text.
                            int startOffset = 0;
                            if (item.start > 0) {
                                startOffset = (int) ((PositionInfo) segments
                                        .get(TextSelection.findLineIndex(
                                                item.start, block)))
                                        .ratio;
                            }
                            highlightX1 = (int) (startOffset + (drawX + block.padLeft));
                            PositionInfo segment = (PositionInfo) segments
                                    .get(TextSelection.findLineIndex(
                                            item.end, block));
                            highlightX2 = (int) segment.ratio + drawX
                                    + ((int) paint
                                            .measureText(segment.text));
                            // paint2's colour is saved here and restored after each rectangle, so
                            // the caller's colour survives the loop.
                            int color = paint2.getColor();
                            // Id -1 marks the live selection. On its first line a 3 px bar and a
                            // drag handle are drawn just left of the start. On its last line a 3
                            // px bar is drawn at the end, and the handle position is stored so the
                            // handle can be painted after every line.
                            if (item.id == -1) {
                                paint2.setColor(Settings2.colorAccent);
                                if (i == TextSelection.selection.left) {
                                    canvas.drawRect(
                                            (float) (highlightX1 - 3),
                                            (float) (top - Settings2.lineSpacing),
                                            (float) highlightX1,
                                            (float) bottom, paint2);
                                    canvas.drawBitmap(
                                            TextSelection.dragHandle,
                                            highlightX1
                                                    - TextSelection.dragHandleHalfWidth
                                                    - 1,
                                            (top - TextSelection.dragHandleHalfHeight)
                                                    - Settings2.lineSpacing
                                                    - 10, paint);
                                }
                                if (i == TextSelection.selection.right) {
                                    canvas.drawRect(
                                            (float) highlightX2,
                                            (float) top,
                                            (float) (highlightX2 + 3),
                                            (float) (Settings2.lineSpacing + bottom),
                                            paint2);
                                    selectionIndices[1] = highlightX2
                                            - TextSelection.dragHandleHalfWidth;
                                    selectionIndices[2] = (Settings2.lineSpacing + bottom) - 1;
                                }
                            }
                            if (item.color != -1) {
                                paint2.setColor(item.color);
                            } else {
                                paint2.setColor(Settings2.colorBackground);
                            }
                            if (item.color != -1) {
                                paint2.setColor(item.color);
                            }
                            // The filled rectangle uses the band computed above, from top to
                            // bottom between the two x ends.
                            canvas.drawRect((float) highlightX1, (float) top,
                                    (float) highlightX2, (float) bottom, paint2);
                            paint2.setColor(color);
                            offset++;
                        }
                    }
                    int offset = 0;
                    while (offset < block.segments.size()) {
                        PositionInfo segment2 = (PositionInfo) block.segments
                                .get(offset);
                        // Each segment is drawn at its own x offset on the block's baseline,
                        // scrolledY + padTop, after the highlight rectangles so the text stays on
                        // top.
                        canvas.drawText(
                                segment2.text,
                                (float) ((drawX + segment2.ratio) - 0.0f),
                                (float) (scrolledY + block.padTop),
                                paint);
                        offset++;
                    }
                    // While the magnifier is active, only the line holding the handle being
                    // dragged updates it: the start line when startSide is set, otherwise the end
                    // line. The glyph top and line height are passed with the handle's x.
                    if (TextSelection.dirty) {
                        if (TextSelection.startSide
                                && i == TextSelection.selection.left) {
                            TextSelection.updateLoupe(highlightX1, (int) (scrolledY + block.padTop) + ascent, (int) block.lineWidth);
                            break;
                        } else if (!TextSelection.startSide
                                && i == TextSelection.selection.right) {
                            TextSelection.updateLoupe(highlightX2, (int) (scrolledY + block.padTop) + ascent, (int) block.lineWidth);
                            break;
                        }
                    }
                    break;
                case 3:
                    // The image is scaled into a box block.ratio wide and block.lineWidth tall,
                    // with its top at the baseline plus ascent so it lines up with text tops.
                    Bitmap bm = (Bitmap) block.content;
                    canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm
                            .getHeight()), new Rect(((int) block.padLeft)
                            + drawX, ((int) block.padTop) + scrolledY
                            + ((int) paint.ascent()), ((int) block.padLeft)
                            + drawX + ((int) block.ratio), ((int) block.padTop)
                            + scrolledY + ((int) block.lineWidth)
                            + ((int) paint.ascent())), paint);
                    break;
                default:
                }
                i++;
            }
            // The end handle is drawn after the loop so that following lines cannot paint over it.
            if (selectionIndices[1] != -1) {
                if (selectionIndices[2] != -1) {
                    canvas.drawBitmap(TextSelection.dragHandle,
                            selectionIndices[1] + offsetX,
                            selectionIndices[2], paint);
                }
            }
            if (showCorner) {
                canvas.drawBitmap(cornerBitmap, cornerX + offsetX,
                        0.0f, paint);
            }
            paint.setColor(state.textColor);
            paint.setTextSize((float) Settings2.smallGap);
            if (title2 != null) {
                // Shorten the title once so it ends before the progress text
                if (needsTitleTrim) {
                    needsTitleTrim = false;
                    // width2 is how far the title plus a 20 px margin passes the x where the
                    // progress text starts. Characters are removed from the end, subtracting each
                    // one's width, until that overflow is no longer positive. A 300 px title with
                    // currentPage at 250 gives 70 px, so about seven 10 px characters are cut.
                    int width2 = (int) ((paint.measureText(title2) - Settings2.currentPage) + 20.0f);
                    int j = title2.length();
                    while (width2 > 0) {
                        width2 = (int) (((float) width2) - paint
                                .measureText(title2, j - 1, j));
                        j--;
                    }
                    title2 = title2.substring(0, j);
                }
                canvas.drawText(title2, 11 + offsetX, baseY
                        + Settings2.touchSlop, paint);
            }
            if (progressText != null) {
                canvas.drawText(progressText, Settings2.currentPage
                        + offsetX, baseY + Settings2.touchSlop, paint);
            }
            String timeLabel = AppStorage.getTimeLabel();
            if (timeLabel != null) {
                canvas.drawText(timeLabel, Settings2.pageCount
                        + offsetX, baseY + Settings2.touchSlop, paint);
            }
            // Restores the body text size given by the caller, since the footer changed it.
            paint.setTextSize((float) lastIndex);
        }
    }

    /**
     * Draws the magnifier while a handle is dragged. The page is painted again into this.canvas,
     * the static offscreen Canvas from initCanvas (not the parameter), by whichever renderer is
     * given. The loupeSource region of it is scaled into loupeTarget, clipped to loupePath. The
     * frame bitmap is drawn after restore so the clip does not cut it, on a rectangle a few pixels
     * larger than the target.
     */
    public final void drawOverlay(Canvas canvas, CurlView pageFlip,
            PageView3 pageView3) {
        if (dirty && loupeBitmap != null && !loupeBitmap.isRecycled()) {
            canvas.save();
            canvas.clipPath(loupePath);
            if (pageFlip != null) {
                pageFlip.drawPage(0, this.canvas, pageFlip.textPaint);
            } else if (pageView3 != null) {
                pageView3.drawPage(0, this.canvas,
                        pageView3.textPaint);
            }
            canvas.drawBitmap(loupeBitmap, loupeSource, loupeTarget,
                    bitmapPaint);
            canvas.restore();
            canvas.drawBitmap(knobBitmap, null, new Rect(
                    loupeTarget.left - 6, loupeTarget.top - 4,
                    loupeTarget.right + 7, loupeTarget.bottom + 10),
                    bitmapPaint);
        }
    }

    public final void setContent(List blocks, boolean showCorner2,
            String title2, float ratio) {
        lines2 = blocks;
        // Both fields hold the same list: lines2 is used for drawing and lines for selection hit
        // tests.
        lines = blocks;
        // With null blocks, lineCount keeps its previous value. drawPage still skips the text
        // because lines2 is null.
        if (blocks != null) {
            lineCount = blocks.size();
        }
        this.showCorner = showCorner2;
        this.title2 = title2;
        // Keeps two decimals of the percentage: a ratio of 0.12345 gives round(1234.5) = 1235,
        // then 12.35, so the text is "12.35%".
        this.progressText = String.valueOf(((float) Math
                .round(10000.0f * ratio)) / 100.0f)
                + "%";
    }

    public final void setCornerVisible(boolean z) {
        this.showCorner = z;
    }

    /**
     * The action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel. The first branch
     * handles every event unless the overlay button is armed and the finger lifts or cancels.
     * Touch points are converted to page coordinates by subtracting x and adding scrollY minus
     * pendingIndex.
     */
    public final boolean handleTouch(MotionEvent event, int action,
            int x, Paint paint, PageListener callback,
            int currentMode) {
        if (callback == null || !isDirtyFlag || !isValidMode(pageIndex)
                || !enabled || !(action == 1 || action == 3)) {
            // A down event always consumes the touch and stops page turning in the current mode (0
            // for CurlView, 2 for PageView3). With a selection present, handles are hidden when
            // isOutsideHandle returns false.
            if (action == 0) {
                switch (currentMode) {
                case 0:
                    CurlView.curlEnabled = false;
                    break;
                case 2:
                    PageView3.singlePage = false;
                    break;
                }
                showHandles = true;
                if (selectionMode != -1) {
                    invalidateCache();
                    if (!isOutsideHandle(((int) event.getX()) - x,
                            (((int) event.getY()) + scrollY)
                                    - pendingIndex, lines, selection, paint)) {
                        showHandles = false;
                    }
                }
                return true;
            } else if (selectionMode != 0
                    || event.getAction() != 2) {
                if (action != 1) {
                    if (action != 3) {
                        return false;
                    }
                }
                // On up or cancel the magnifier ends and all drag flags are reset. The event
                // counts as consumed only while some selection mode is still set.
                dirty = false;
                postInvalidateView();
                if (selectionMode == 0) {
                    scrollToSelection(0);
                } else if (selectionMode != 1) {
                    invalidateCache();
                }
                selectionActive = false;
                showHandles = true;
                moveHandled = false;
                handleTouched = false;
                if (selectionMode != -1) {
                    return true;
                }
                return false;
            } else {
                // With a long-press selection (mode 0), moves drag the end handle, and the event
                // is returned as not consumed.
                moveEndHandle(((int) event.getX()) - x,
                        (((int) event.getY()) + scrollY)
                                - pendingIndex, lines, selection, paint);
                postInvalidateView();
                return false;
            }
        } else if (enabled) {
            if (bounds.contains((int) event.getX(), (int) event.getY())) {
                callback.onNextPage();
            }
            enabled = false;
            postInvalidateView();
            return true;
        } else {
            return true;
        }
    }

    /**
     * Resolves a tap. A tap on a saved mark opens its note. With a long-press selection, a tap
     * outside it clears the selection. Otherwise selectAtPoint may start a mode 1 selection. Only
     * when it fails is page turning enabled again and false returned, so the caller can treat the
     * tap as a normal tap.
     */
    public final boolean handleTouchStart(MotionEvent event, int x,
            Paint paint, int currentMode) {
        // selectionActive is set by handleTouchPress when a press cleared the selection, so the
        // tap that follows is consumed here.
        if (selectionActive) {
            return true;
        }
        Mark hit = getHighlightAt((int) event.getX(), (int) event
                .getY());
        if (hit != null) {
            selectHighlight(hit.id);
            showNoteDialog();
            return true;
        } else if (selectionMode == 0) {
            if (!isPointInSelection(((int) event.getX()) - x,
                    (int) (event.getY() + scrollY - pendingIndex), lines,
                    selection, paint)) {
                clearSelection(lines, selection);
                postInvalidateView();
            }
            switch (currentMode) {
            case 0:
                CurlView.curlEnabled = false;
                break;
            case 2:
                PageView3.singlePage = false;
                break;
            }
            return true;
        } else if (selectAtPoint(((int) event.getX()) - x,
                (((int) event.getY()) + scrollY) - pendingIndex, lines,
                startLine, endLine, selection)) {
            selectionMode = 1;
            scrollToSelection(1);
            switch (currentMode) {
            case 0:
                CurlView.curlEnabled = false;
                break;
            case 2:
                PageView3.singlePage = false;
                break;
            }
            return true;
        } else {
            selectionMode = -1;
            switch (currentMode) {
            case 0:
                CurlView.curlEnabled = true;
                break;
            case 2:
                PageView3.singlePage = true;
                break;
            }
            return false;
        }
    }

    /**
     * Runs on press. Page turning is paused first. A long-press selection is cleared when the
     * press lands outside it. A press in zone 1 of the active renderer is consumed without arming.
     * The overlay button is armed only while it is shown for a valid index and the press lands
     * inside bounds; handleTouch then acts on the release, and drawPage shows frontBuffer until
     * then.
     */
    public final boolean handleTouchPress(MotionEvent event, int x,
            Paint paint, CurlView pageFlip, PageView3 pageView3) {
        if (pageFlip != null) {
            CurlView.curlEnabled = false;
        } else if (pageView3 != null) {
            PageView3.singlePage = false;
        }
        if (selectionMode == 0
                && !isPointInSelection(((int) event.getX()) - x,
                        (int) (event.getY() + scrollY - pendingIndex),
                        lines, selection, paint)) {
            selectionActive = true;
            clearSelection(lines, selection);
            showHandles = true;
            postInvalidateView();
        }
        if (pageFlip != null
                && 1 == CurlView.zoneAt((int) event.getX(), (int) event
                        .getY(), true)) {
            return true;
        }
        if (pageView3 != null
                && 1 == PageView3.zoneAt((int) event.getX(), (int) event
                        .getY())) {
            return true;
        }
        if (!isDirtyFlag || !isValidMode(pageIndex)
                || !bounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        enabled = true;
        return true;
    }

    /**
     * Overwrites the block in place through copyFrom, so the list and lineCount stay the same. An
     * index out of range is ignored.
     */
    public final void updateLine(int index, LayoutBlock substitute) {
        if (lines2 != null && index >= 0 && index < lines2.size()) {
            ((LayoutBlock) lines2.get(index)).copyFrom(substitute);
        }
    }

    /**
     * Starts a line selection, but only when the vibrate setting is on, no long-press selection
     * exists, and a point selection at the spot fails while selectLineAtPoint succeeds. The
     * pattern waits 50 ms, vibrates 50 ms and does not repeat.
     */
    public final void handleLongPress(MotionEvent event, int originX,
            Paint paint, int pageMode) {
        if (Settings2.vibrateEnabled
                && selectionMode != 0
                && lines != null
                && !selectAtPoint(((int) event.getX()) - originX,
                        (((int) event.getY()) + scrollY)
                                - pendingIndex, lines, startLine, endLine,
                        selection)
                && selectLineAtPoint(((int) event.getX()) - originX,
                        (((int) event.getY()) + scrollY)
                                - pendingIndex, lines, startLine, endLine,
                        selection, paint)) {
            ((Vibrator) ReaderControl.getInstance().callback.getContext()
                    .getSystemService("vibrator")).vibrate(
                    new long[] { 50, 50 }, -1);
            switch (pageMode) {
            case 0:
                CurlView.curlEnabled = false;
                break;
            case 2:
                PageView3.singlePage = false;
                break;
            }
            // Mode 0 marks a long-press selection. handleTouch and handleTouchStart check for it.
            selectionMode = 0;
            postInvalidateView();
        }
    }

    /**
     * Releases the image of each drawn block, then drops the block list, the count and the footer
     * title, so drawPage paints no text until setContent is called again.
     */
    final void getBookTitle() {
        for (int i = 0; i < lineCount; i++) {
            ((LayoutBlock) lines2.get(i)).recycleImage();
        }
        lineCount = 0;
        title2 = null;
        lines2 = null;
    }
}
