/*
 * Maintains a vertically scrolling window of laid-out blocks (items) for a continuous-scroll
 * reader, together with the markers each block group was laid out from (markers, inherited).
 * accept and reflow seed the window around one marker, then pull positions from the parser until
 * about two pages exist above and below the current block. Navigation grows one edge (goNextPage,
 * goPreviousPage, appendMarker, prependMarker) and trims the far edge (trimTop, trimBottom), and
 * every insertion or removal has to keep padTop offsets chained and the current index pointing at
 * the same block. When a PageController is set, its getPageCount and getPageIndex stand for the
 * first and last visible block; otherwise currentIndex is used. Each block's selected flag mirrors
 * whether a bookmark from control falls inside it.
 */
package com.jb.book.layout;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.page.PageController;
import com.jb.book.page.PageView;
import com.jb.book.page.ReaderCallback;
import com.jb.book.parse.TextBookParser2;
import com.jb.book.parse.UmdBook;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Segment;
import com.jb.book.parse.model.Span;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Page manager of type 2, set in the constructor, answering reader callbacks against the shared
 * items list.
 */
public final class PageScroller extends PageManager implements ReaderCallback {
    /**
     * When non-null, this controller owns the view position: getPageCount gives the top block
     * index and getPageIndex the last visible one.
     */
    private PageController cursor = null;
    /**
     * Ordered top to bottom. Each block's padTop equals the previous block's padTop plus its
     * lineWidth plus Settings2.lineSpacing, with lineWidth used as the block height.
     */
    List items;
    /**
     * Top block index while no cursor is set. It is -1 until a layout has run.
     */
    int currentIndex = -1;

    public PageScroller(ReaderControl readerControl) {
        super(readerControl);
        this.items = new LinkedList();
        this.type = 2;
    }

    /**
     * Returns false on null or empty bookmarks; otherwise it scans every bookmark segment until
     * one matches.
     */
    private boolean isMarked(LayoutBlock layoutBlock) {
        Chapter bookmarks = this.control.getBookmarks();
        if (bookmarks == null || bookmarks.items.size() <= 0) {
            return false;
        }
        for (int i = 0; i < bookmarks.items.size(); i++) {
            Segment segment = (Segment) bookmarks.items.get(i);
            // A block matches a bookmark when their chapters agree and either the paragraph equals
            // the segment's segmentId or the segment's charIndex offset lies in [start, end).
            if (layoutBlock.chapter == segment.chapterId && (layoutBlock.paragraph == segment.segmentId || (segment.charIndex >= layoutBlock.start && segment.charIndex < layoutBlock.end))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Can only switch flags on: blocks already selected are left alone. It relies on items being
     * ordered by chapter, skipping earlier chapters and returning at the first later one.
     */
    private void refreshMarks(Segment segment) {
        int i = 0;
        while (i < this.items.size()) {
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(i);
            if (layoutBlock.chapter >= segment.chapterId) {
                if (layoutBlock.chapter > segment.chapterId) {
                    return;
                }
                if (!layoutBlock.selected) {
                    layoutBlock.selected = isMarked(layoutBlock);
                }
            }
            i++;
        }
    }

    /**
     * Image blocks are centred using ratio as their width; for example a line width of 600 and a
     * ratio of 400 give padLeft 100. Text blocks get 0. The range is [i, i2).
     */
    static void centerItems(List list, int i, int i2) {
        while (i < i2) {
            LayoutBlock layoutBlock = (LayoutBlock) list.get(i);
            if (layoutBlock.isImage()) {
                layoutBlock.padLeft = (TextLayout.getInstance().lineWidth - layoutBlock.ratio) / 2.0f;
            } else {
                layoutBlock.padLeft = 0.0f;
            }
            i++;
        }
    }

    /**
     * Counts the pages above block i by stacking block heights plus spacing. A block that would
     * overflow starts a new page and resets the fill to 0, without adding its own height. For
     * example, with a page height of 1000, blocks of 300 and spacing of 20, i = 5 fills 320, 640
     * and 960, breaks on the fourth block, then fills 320, giving 1 + 1 = 2. An out-of-range index
     * gives 0.
     */
    private int pageOfItem(int i) {
        List list = this.items;
        float f = TextLayout.getInstance().pageHeight;
        if (i < 0 || i >= list.size()) {
            return 0;
        }
        int i2 = 0;
        float f2 = 0.0f;
        for (int i3 = 0; i3 < i; i3++) {
            LayoutBlock layoutBlock = (LayoutBlock) list.get(i3);
            if (layoutBlock.lineWidth + f2 > f) {
                i2++;
                f2 = 0.0f;
            } else {
                f2 += layoutBlock.lineWidth + Settings2.lineSpacing;
            }
        }
        return (((int) f2) > 1 ? 1 : 0) + i2;
    }

    /**
     * Uses the same page filling as pageOfItem, from block i to the end. It then subtracts one so
     * the page holding i itself is not counted. An out-of-range index gives 0.
     */
    private int remainingPages(int i) {
        List list = this.items;
        float f = TextLayout.getInstance().pageHeight;
        if (i < 0 || i >= list.size()) {
            return 0;
        }
        int i2 = 0;
        float f2 = 0.0f;
        for (int i3 = i; i3 < list.size(); i3++) {
            LayoutBlock layoutBlock = (LayoutBlock) list.get(i3);
            if (layoutBlock.lineWidth + f2 > f) {
                i2++;
                f2 = 0.0f;
            } else {
                f2 += layoutBlock.lineWidth + Settings2.lineSpacing;
            }
        }
        if (((int) f2) > 1) {
            i2++;
        }
        return i2 - 1;
    }

    /**
     * Pages occupied by the blocks of marker i, matched by chapter against marker.end and
     * paragraph against marker.depth. Counting stops after the first contiguous run of matches.
     */
    private int pageOfLine(int i) {
        if (i < 0 || i >= this.markers.size()) {
            return 0;
        }
        Marker marker = (Marker) this.markers.get(i);
        List list = this.items;
        boolean z = false;
        int i2 = 0;
        float f = 0.0f;
        for (int i3 = 0; i3 < list.size(); i3++) {
            LayoutBlock layoutBlock = (LayoutBlock) list.get(i3);
            if (layoutBlock.chapter == marker.end && layoutBlock.paragraph == marker.depth) {
                if (layoutBlock.lineWidth + f > TextLayout.getInstance().pageHeight) {
                    i2++;
                    f = 0.0f;
                } else {
                    f += layoutBlock.lineWidth + Settings2.lineSpacing;
                }
                z = true;
            } else if (z) {
                break;
            }
        }
        return (((int) f) > 1 ? 1 : 0) + i2;
    }

    /**
     * Index of the marker that produced block i, found by the same chapter/depth match, or -1 when
     * none matches.
     */
    private int findLineIndex(int i) {
        LayoutBlock layoutBlock = (LayoutBlock) this.items.get(i);
        for (int i2 = 0; i2 < this.markers.size(); i2++) {
            Marker marker = (Marker) this.markers.get(i2);
            if (marker.end == layoutBlock.chapter && marker.depth == layoutBlock.paragraph) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Lays the marker out into a separate list so the new blocks can be marked and centred before
     * insertion. A null marker is ignored.
     */
    private synchronized void prependLine(Marker marker) {
        if (marker != null) {
            this.markers.add(0, marker);
            List linkedList = new LinkedList();
            int layoutElement = TextLayout.getInstance().layoutElement(linkedList, marker, ReaderControl.getInstance().highlights);
            updateMarks(linkedList, 0, linkedList.size());
            centerItems(linkedList, 0, linkedList.size());
            float f = 0.0f;
            if (this.items.size() > 0) {
                f = ((LayoutBlock) this.items.get(0)).padTop;
            }
            // Walks backwards, inserting each block at position 0 to keep order. padTop goes
            // negative above the old first block: with a first padTop of 0, a height of 300 and
            // spacing of 20 the new block gets -320.
            for (int size = linkedList.size() - 1; size >= 0; size--) {
                LayoutBlock layoutBlock = (LayoutBlock) linkedList.get(size);
                layoutBlock.padTop = (f - layoutBlock.lineWidth) - Settings2.lineSpacing;
                this.items.add(0, layoutBlock);
                f = layoutBlock.padTop;
            }
            // Shifts currentIndex by the count that layoutElement returns, so it keeps naming the
            // same block; the cursor is not touched here.
            this.currentIndex += layoutElement;
        }
    }

    /**
     * Appends the marker's blocks and continues the padTop chain from the old last block, then
     * centres and marks only the new range.
     */
    private synchronized void appendLine(Marker marker) {
        if (marker != null) {
            this.markers.add(marker);
            int size = this.items.size();
            TextLayout.getInstance().appendElement(this.items, marker, ReaderControl.getInstance().highlights);
            if (this.items.size() > size) {
                LayoutBlock layoutBlock = (LayoutBlock) this.items.get(size);
                layoutBlock.padTop = 0.0f;
                if (size > 0) {
                    LayoutBlock layoutBlock2 = (LayoutBlock) this.items.get(size - 1);
                    layoutBlock.padTop = layoutBlock2.lineWidth + layoutBlock2.padTop + Settings2.lineSpacing;
                }
                for (int i = size + 1; i < this.items.size(); i++) {
                    LayoutBlock layoutBlock3 = (LayoutBlock) this.items.get(i);
                    layoutBlock3.padTop = layoutBlock.lineWidth + layoutBlock.padTop + Settings2.lineSpacing;
                    layoutBlock = layoutBlock3;
                }
                centerItems(this.items, size, this.items.size());
                updateMarks(this.items, size, this.items.size());
            }
        }
    }

    /**
     * Without a cursor, returns the block before the first one whose padTop lies more than a page
     * height below the top block. If no later block lies that far, currentIndex itself is
     * returned.
     */
    private int lastVisibleIndex() {
        if (this.cursor == null) {
            float f = ((LayoutBlock) this.items.get(this.currentIndex)).padTop;
            for (int i = this.currentIndex + 1; i < this.items.size(); i++) {
                if (((LayoutBlock) this.items.get(i)).padTop - f > TextLayout.getInstance().pageHeight) {
                    return i - 1;
                }
            }
            return this.currentIndex;
        }
        return this.cursor.getPageIndex();
    }

    /**
     * Repeats while more than one marker is held and the current block sits more than 15 pages
     * below the first marker's pages. Each pass drops the first marker and its leading run of
     * blocks.
     */
    private synchronized void trimTop() {
        while (true) {
            boolean shouldTrim;
            if (this.markers.size() > 1) {
                int linePages = pageOfLine(0);
                shouldTrim = pageOfItem(getCurrentIndex()) - linePages > 15;
            } else {
                shouldTrim = false;
            }
            if (!shouldTrim) {
                return;
            }
            Marker marker = (Marker) this.markers.get(0);
            int i2 = marker.end;
            int i3 = marker.depth;
            this.markers.remove(0);
            List list = this.items;
            int i = 0;
            int count = 0;
            // Counts the leading blocks that belong to the removed marker; the first block of
            // another chapter or paragraph ends the run.
            while (i < list.size()) {
                LayoutBlock layoutBlock = (LayoutBlock) list.get(i);
                if (layoutBlock.chapter != i2 || layoutBlock.paragraph != i3) {
                    break;
                }
                i++;
                count++;
            }
            // Remove the blocks in batches of 20 so the page view lock is not held too long
            int removed = 0;
            while (removed < count) {
                int batch = Math.min(20, count - removed);
                int end = removed + batch;
                synchronized (PageView.lock) {
                    for (int j = removed; j < end; j++) {
                        list.remove(0);
                    }
                    // The cursor is told the batch as a negative count; without a cursor,
                    // currentIndex drops by the same amount so it still names the same block.
                    if (this.cursor != null) {
                        this.cursor.setPageIndex(0 - batch);
                    } else {
                        this.currentIndex -= batch;
                    }
                    removed += 20;
                }
            }
        }
    }

    /**
     * Repeats while more than one marker is held and more than 20 pages lie below the cursor's top
     * block beyond the last marker's pages. It reads cursor without a null check, so it needs a
     * cursor whenever two or more markers are held.
     */
    private synchronized void trimBottom() {
        List list;
        int i;
        while (true) {
            Object obj = null;
            if (this.markers.size() > 1) {
                if (remainingPages(this.cursor.getPageCount()) - pageOfLine(this.markers.size() - 1) > 20) {
                    obj = 1;
                }
            }
            if (obj == null) {
                break;
            }
            Marker marker = (Marker) this.markers.get(this.markers.size() - 1);
            int i2 = marker.end;
            int i3 = marker.depth;
            this.markers.remove(this.markers.size() - 1);
            list = this.items;
            i = 0;
            // Removes trailing blocks of the dropped marker from the end, refreshing the cursor
            // after every 21 removals and once more after each marker.
            while (list.size() > 0) {
                LayoutBlock layoutBlock = (LayoutBlock) list.get(list.size() - 1);
                if (layoutBlock.chapter != i2 || layoutBlock.paragraph != i3) {
                    break;
                }
                list.remove(list.size() - 1);
                i++;
                if (i > 20) {
                    this.cursor.refresh();
                    i = 0;
                }
            }
            if (this.cursor != null) {
                this.cursor.refresh();
            }
        }
    }

    @Override
    public final String getTextAt(int i, int i2) {
        // Returns null while no parser is attached; otherwise the parser supplies the chapter
        // title.
        return this.parser == null ? null : this.parser.getChapterTitle(i, i2);
    }

    @Override
    final void reset() {
        if (this.cursor != null) {
            this.cursor.nextPage();
            this.cursor = null;
        }
        if (this.parser != null) {
            this.parser.reset();
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((LayoutBlock) this.items.get(i)).recycleImage();
        }
        this.items.clear();
        for (int i2 = 0; i2 < this.markers.size(); i2++) {
            this.markers.get(i2);
        }
        this.markers.clear();
    }

    @Override
    final void setSize(int i) {
        // Removes the mark with id i from every block in the window.
        for (LayoutBlock layoutBlock : (List<LayoutBlock>) this.items) {
            layoutBlock.removeMark(i);
        }
    }

    @Override
    final void setFontName(int i, String str) {
        // Sets the label of mark i in every block that carries it.
        for (LayoutBlock layoutBlock : (List<LayoutBlock>) this.items) {
            Mark findMark = layoutBlock.findMark(i);
            if (findMark != null) {
                findMark.label = str;
            }
        }
    }

    @Override
    final void handleBitmessage(Message message) {
        int i;
        int currentIndex = getCurrentIndex();
        for (i = 0; i < currentIndex - 1; i++) {
            ((LayoutBlock) this.items.get(i)).restoreImage();
        }
        int lastVisibleIndex = lastVisibleIndex();
        for (i = lastVisibleIndex + 2; i < this.items.size(); i++) {
            ((LayoutBlock) this.items.get(i)).restoreImage();
        }
        PendingMessage pendingMessage = (PendingMessage) message.obj;
        LayoutBlock layoutBlock = pendingMessage.item;
        if (layoutBlock.kind == 4) {
            int i2 = -1;
            i = 0;
            // Finds the block by identity; i2 stays -1 when it is no longer in the list.
            while (i < this.items.size()) {
                if (layoutBlock == this.items.get(i)) {
                    i2 = i;
                    break;
                } else {
                    i++;
                }
            }
            if (i2 >= currentIndex - 1 && i2 < lastVisibleIndex + 2) {
                Bitmap renderPage = this.parser.renderPage((Span) layoutBlock.content, (int) layoutBlock.ratio, layoutBlock.chapter, layoutBlock.paragraph);
                if (renderPage != null) {
                    layoutBlock.setImage(renderPage);
                    // Clears the cursor's pages only when the message's page index falls between
                    // its first and last visible block.
                    if (this.cursor != null && pendingMessage.pageIndex >= this.cursor.getPageCount() && pendingMessage.pageIndex <= this.cursor.getPageIndex()) {
                        this.cursor.clearPages();
                    }
                }
            }
        }
    }

    public final void setPageController(PageController pageController) {
        this.cursor = pageController;
    }

    @Override
    public final void setPageContent(LayoutBlock layoutBlock, int i) {
        // Only page-image blocks (kind 4) post a pick request to control.
        if (layoutBlock.kind == 4) {
            this.control.postPickPage(layoutBlock, null, i);
        }
    }

    @Override
    final void onMarkChanged(Segment segment) {
        Chapter bookmarks = this.control.getBookmarks();
        if (bookmarks == null || bookmarks.items.size() <= 0) {
            int i = 0;
            while (i < this.items.size()) {
                ((LayoutBlock) this.items.get(i)).selected = false;
                i++;
            }
        } else {
            int i2 = 0;
            while (i2 < this.items.size()) {
                LayoutBlock layoutBlock = (LayoutBlock) this.items.get(i2);
                if (layoutBlock.chapter >= segment.chapterId) {
                    if (layoutBlock.chapter > segment.chapterId) {
                        break;
                    } else if (layoutBlock.selected) {
                        layoutBlock.selected = isMarked(layoutBlock);
                    }
                }
                i2++;
            }
        }
        if (this.cursor != null) {
            this.cursor.prevPage();
        }
    }

    /**
     * Recomputes selected from the bookmarks for each block in [i, i2).
     */
    final void updateMarks(List list, int i, int i2) {
        LayoutBlock layoutBlock;
        while (i < i2) {
            layoutBlock = (LayoutBlock) list.get(i);
            layoutBlock.selected = isMarked(layoutBlock);
            i++;
        }
    }

    @Override
    final boolean accept(Marker marker) {
        int size = this.items.size();
        TextLayout.getInstance().appendElement(this.items, marker, ReaderControl.getInstance().highlights);
        if (this.items.size() > size) {
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(size);
            layoutBlock.padTop = 0.0f;
            if (size > 0) {
                LayoutBlock layoutBlock2 = (LayoutBlock) this.items.get(size - 1);
                layoutBlock.padTop = layoutBlock2.lineWidth + layoutBlock2.padTop + Settings2.lineSpacing;
            }
            for (int i = size + 1; i < this.items.size(); i++) {
                LayoutBlock layoutBlock3 = (LayoutBlock) this.items.get(i);
                layoutBlock3.padTop = layoutBlock.lineWidth + layoutBlock.padTop + Settings2.lineSpacing;
                layoutBlock = layoutBlock3;
            }
            centerItems(this.items, size, this.items.size());
            updateMarks(this.items, size, this.items.size());
        }
        this.markers.add(marker);
        Marker previousPosition;
        // When column is below 40000, depth earlier positions are walked back from the marker and
        // prepended; a null position is ignored by prependLine.
        if (marker.column < 40000) {
            previousPosition = marker;
            for (int i = marker.depth - 1; i >= 0; i--) {
                previousPosition = this.parser.previousPosition(previousPosition);
                prependLine(previousPosition);
            }
        } else {
            previousPosition = marker;
        }
        // Set after the prepends so the index refers to the final list; the later prependLine
        // calls then shift it themselves.
        this.currentIndex = findLineForMarker(this.items, marker);
        // Keeps prepending until at least two pages lie above the current block, or until the
        // parser runs out of earlier positions.
        while (pageOfItem(this.currentIndex) < 2) {
            previousPosition = this.parser.previousPosition(previousPosition);
            if (previousPosition == null) {
                break;
            }
            prependLine(previousPosition);
        }
        Marker marker2 = marker;
        // Appending continues from the seed marker, which is the last marker held, until two pages
        // lie below the current block or the book ends.
        while (remainingPages(this.currentIndex) < 2) {
            Marker nextPosition = this.parser.nextPosition(marker2);
            if (nextPosition == null) {
                break;
            }
            appendLine(nextPosition);
            marker2 = nextPosition;
        }
        // Renders page images straight away for the blocks from current - 1 to current + 2,
        // clamped to the list.
        int first = Math.max(0, this.currentIndex - 1);
        int last = Math.min(this.items.size() - 1, this.currentIndex + 2);
        for (; first <= last; first++) {
            LayoutBlock layoutBlock4 = (LayoutBlock) this.items.get(first);
            if (layoutBlock4.kind == 4) {
                Bitmap renderPage = this.parser.renderPage((Span) layoutBlock4.content, (int) layoutBlock4.ratio, layoutBlock4.chapter, layoutBlock4.paragraph);
                if (renderPage != null) {
                    layoutBlock4.setImage(renderPage);
                }
            }
        }
        return true;
    }

    @Override
    public final float getProgress(int i) {
        // An index outside the list falls back to the last block. An empty list returns 0.
        int size = (i < 0 || i >= this.items.size()) ? this.items.size() - 1 : i;
        if (size < 0) {
            return 0f;
        }
        LayoutBlock layoutBlock = (LayoutBlock) this.items.get(size);
        // Progress comes from the parser, using the block's chapter and end offset.
        return this.parser.getProgress(layoutBlock.chapter, layoutBlock.end);
    }

    @Override
    final synchronized void prependMarker(Marker marker) {
        if (marker != null) {
            this.markers.add(0, marker);
            List linkedList = new LinkedList();
            int layoutElement = TextLayout.getInstance().layoutElement(linkedList, marker, ReaderControl.getInstance().highlights);
            updateMarks(linkedList, 0, linkedList.size());
            centerItems(linkedList, 0, linkedList.size());
            float f = 0.0f;
            if (this.items.size() > 0) {
                f = ((LayoutBlock) this.items.get(0)).padTop;
            }
            for (int size = linkedList.size() - 1; size >= 0; size--) {
                LayoutBlock layoutBlock = (LayoutBlock) linkedList.get(size);
                layoutBlock.padTop = (f - layoutBlock.lineWidth) - Settings2.lineSpacing;
                this.items.add(0, layoutBlock);
                f = layoutBlock.padTop;
            }
            if (this.cursor != null) {
                this.cursor.setPageIndex(layoutElement);
            }
            trimBottom();
        }
    }

    @Override
    final boolean hasNextPage() {
        return pageOfItem(this.cursor.getPageCount()) < 12;
    }

    @Override
    final void setPosition(int i, int i2) {
        for (LayoutBlock layoutBlock : (List<LayoutBlock>) this.items) {
            Mark findMark = layoutBlock.findMark(i);
            if (findMark != null) {
                findMark.color = i2;
            }
        }
    }

    @Override
    final synchronized void appendMarker(Marker marker) {
        if (marker != null) {
            this.markers.add(marker);
            int size = this.items.size();
            TextLayout.getInstance().appendElement(this.items, marker, ReaderControl.getInstance().highlights);
            if (this.items.size() > size) {
                LayoutBlock layoutBlock = (LayoutBlock) this.items.get(size);
                layoutBlock.padTop = 0.0f;
                if (size > 0) {
                    LayoutBlock layoutBlock2 = (LayoutBlock) this.items.get(size - 1);
                    layoutBlock.padTop = layoutBlock2.lineWidth + layoutBlock2.padTop + Settings2.lineSpacing;
                }
                for (int i = size + 1; i < this.items.size(); i++) {
                    LayoutBlock layoutBlock3 = (LayoutBlock) this.items.get(i);
                    layoutBlock3.padTop = layoutBlock.lineWidth + layoutBlock.padTop + Settings2.lineSpacing;
                    layoutBlock = layoutBlock3;
                }
                centerItems(this.items, size, this.items.size());
                updateMarks(this.items, size, this.items.size());
            }
            if (this.cursor != null) {
                this.cursor.refresh();
            }
            trimTop();
        }
    }

    @Override
    final boolean hasPreviousPage() {
        return remainingPages(getCurrentIndex()) < 15;
    }

    @Override
    final void goNextPage() {
        trimTop();
        if (this.markers.size() > 0) {
            int remainingPages = remainingPages(getCurrentIndex());
            Marker marker = (Marker) this.markers.get(this.markers.size() - 1);
            while (remainingPages(getCurrentIndex()) <= remainingPages + 1 && this.control.loaded) {
                Marker nextPosition = this.parser.nextPosition(marker);
                if (nextPosition == null) {
                    // At the end of the book, checkFile is called with the control key only when
                    // the parser reports the last marker as not selectable.
                    if (!this.parser.isSelectable(marker)) {
                        ReaderControl.getInstance().checkFile(this.control.key);
                    }
                    return;
                }
                appendLine(nextPosition);
                if (this.cursor != null) {
                    this.cursor.refresh();
                }
                marker = nextPosition;
            }
        }
    }

    @Override
    final void goPreviousPage() {
        trimBottom();
        if (this.markers.size() > 0) {
            int pageOfItem = pageOfItem(this.cursor.getPageCount());
            Marker marker = (Marker) this.markers.get(0);
            while (pageOfItem(this.cursor.getPageCount()) <= pageOfItem && this.control.loaded) {
                Marker previousPosition = this.parser.previousPosition(marker);
                if (previousPosition == null) {
                    if (!this.parser.isSelected(marker)) {
                        ReaderControl.getInstance().checkFile(this.control.key);
                    }
                    return;
                }
                int size = this.items.size();
                prependLine(previousPosition);
                // The count of blocks actually inserted is passed to the cursor so it keeps its
                // place.
                int added = this.items.size() - size;
                if (this.cursor != null) {
                    this.cursor.setPageIndex(added);
                } else {
                    this.currentIndex = added + this.currentIndex;
                }
                marker = previousPosition;
            }
        }
    }

    @Override
    final void reflow() {
        // The font size is captured here so the same value reaches renderPages.
        int i2 = Settings2.fontSize;
        TextLayout.getInstance().setTextSize(Settings2.fontSize);
        this.active = true;
        List linkedList = new LinkedList();
        for (int i = 0; i < this.markers.size(); i++) {
            linkedList.add((Marker) this.markers.get(i));
        }
        int currentIndex = getCurrentIndex();
        // The start offset is kept so the same text position can be found again in the new layout.
        int start = ((LayoutBlock) this.items.get(currentIndex)).start;
        int findLineIndex = findLineIndex(currentIndex);
        this.markers.clear();
        for (int i = 0; i < this.items.size(); i++) {
            ((LayoutBlock) this.items.get(i)).recycleImage();
        }
        this.items.clear();
        this.currentIndex = -1;
        Marker marker = (Marker) linkedList.get(findLineIndex);
        TextLayout.getInstance().appendElement(this.items, marker, ReaderControl.getInstance().highlights);
        this.markers.add(marker);
        if (this.items.size() > 0) {
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(0);
            layoutBlock.padTop = 0.0f;
            int i = 1;
            while (i < this.items.size()) {
                LayoutBlock layoutBlock2 = (LayoutBlock) this.items.get(i);
                layoutBlock2.padTop = layoutBlock.lineWidth + layoutBlock.padTop + Settings2.lineSpacing;
                layoutBlock = layoutBlock2;
                i++;
            }
            centerItems(this.items, 0, this.items.size());
            updateMarks(this.items, 0, this.items.size());
        }
        // row becomes the old start offset relative to column before findLineForMarker runs. For example,
        // a start of 1200 and a column of 1000 give 200.
        marker.row = start - marker.column;
        this.currentIndex = findLineForMarker(this.items, marker);
        int before = findLineIndex - 1;
        int after = findLineIndex + 1;
        // With column below 40000, earlier markers of the same chapter, compared by end, are
        // prepended. The loop stops at the first marker of another chapter and leaves before on it
        // for the next loop.
        if (marker.column < 40000) {
            // Lay out the lines above that belong to the same chapter
            for (int i = before; i >= 0; i--) {
                Marker previous = (Marker) linkedList.get(i);
                if (marker.end != previous.end) {
                    before = i;
                    break;
                }
                prependLine(previous);
                before = i - 1;
            }
        }
        // Fills at least two pages above from the saved markers, then at least two below, walking
        // outward from the current marker.
        for (; pageOfItem(this.currentIndex) < 2 && before >= 0; before--) {
            prependLine((Marker) linkedList.get(before));
        }
        int size = linkedList.size();
        for (; remainingPages(this.currentIndex) < 2 && after < size; after++) {
            appendLine((Marker) linkedList.get(after));
        }
        Rect rect = new Rect(Settings2.marginRight, Settings2.marginLeft, Settings2.contentWidth + Settings2.marginRight, Settings2.contentHeight + Settings2.marginLeft);
        // A cursor must be set here; it receives the new blocks and the current index to render.
        this.cursor.renderPages(Metrics.defaultWidth, Metrics.defaultHeight, rect, i2, Settings2.lineSpacing, TextLayout.getInstance().paint.getTypeface(), this.items, this.currentIndex);
        // Markers that were not laid out go back to control: later ones through postAppend,
        // earlier ones through postPrepend.
        for (; after < linkedList.size(); after++) {
            this.control.postAppend((Marker) linkedList.get(after));
        }
        for (; before >= 0; before--) {
            this.control.postPrepend((Marker) linkedList.get(before));
        }
        this.active = false;
    }

    @Override
    public final void prevPage() {
        // Asks control for the previous page only while hasNextPage holds.
        if (hasNextPage()) {
            this.control.requestPrevPage();
        }
    }

    @Override
    public final void nextPage() {
        // Asks control for the next page only while hasPreviousPage holds.
        if (hasPreviousPage()) {
            this.control.requestNextPage();
        }
    }

    public final List getItems() {
        return this.items;
    }

    public final int getIndex() {
        return this.currentIndex;
    }

    /**
     * Uses the cursor's getPageCount as the top block index when a cursor is set.
     */
    final int getCurrentIndex() {
        return this.cursor != null ? this.cursor.getPageCount() : this.currentIndex;
    }

    @Override
    public final void applyMarks() {
        int currentIndex = getCurrentIndex();
        int lastVisibleIndex = lastVisibleIndex();
        int size = this.items.size();
        Chapter bookmarks = this.control.getBookmarks();
        if (bookmarks != null && bookmarks.items.size() > 0) {
            while (currentIndex < size && currentIndex <= lastVisibleIndex) {
                LayoutBlock layoutBlock = (LayoutBlock) this.items.get(currentIndex);
                if (layoutBlock.selected) {
                    for (int i = 0; i < bookmarks.items.size(); i++) {
                        Segment segment = (Segment) bookmarks.items.get(i);
                        if (layoutBlock.chapter == segment.chapterId && (layoutBlock.paragraph == segment.segmentId || (segment.charIndex >= layoutBlock.start && segment.charIndex < layoutBlock.end))) {
                            ReaderControl.getInstance().removeHighlight(segment);
                        }
                    }
                }
                currentIndex++;
            }
        }
    }

    @Override
    final float getCurrentOffset() {
        // Progress at the cursor's last visible block. Out-of-range indexes fall back as
        // getProgress describes.
        return getProgress(this.cursor.getPageIndex());
    }

    @Override
    final int getCurrentPosition() {
        int i;
        int pageCount = this.cursor.getPageCount();
        if (pageCount < this.items.size()) {
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(pageCount);
            if (this.parser.formatType == 3) {
                return ((UmdBook) this.parser).findChapterIndex(layoutBlock.chapter, layoutBlock.start);
            }
            if (this.parser.formatType == 2) {
                return ((TextBookParser2) this.parser).findPageIndex(layoutBlock.start);
            }
            i = layoutBlock.chapter;
        } else {
            i = -1;
        }
        return i;
    }

    @Override
    final float getCurrentRatio() {
        float f = -1.0f;
        if (!(this.cursor == null || this.items == null)) {
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(this.cursor.getPageIndex());
            f = this.parser.getProgress(layoutBlock.chapter, layoutBlock.end);
        }
        return f;
    }

    @Override
    final void showCurrentLine() {
        if (this.cursor != null) {
            int pageCount = this.cursor.getPageCount();
            int pageIndex = this.cursor.getPageIndex();
            int first = Math.max(0, pageCount);
            int last = Math.min(pageIndex, this.items.size() - 1);
            boolean marked = false;
            for (int i = first; i <= last; i++) {
                if (((LayoutBlock) this.items.get(i)).selected) {
                    marked = true;
                    break;
                }
            }
            if (marked) {
                ReaderControl.getInstance().setNoteColor(3000, 4);
                return;
            }
            pageIndex = this.cursor.getPageCount();
            LayoutBlock layoutBlock = (LayoutBlock) this.items.get(pageIndex);
            int i = layoutBlock.chapter;
            int i2 = -1;
            String str;
            // Text blocks use their own text plus the next block's when that is text too. Other
            // blocks use their paragraph and the callback path.
            if (layoutBlock.isText()) {
                str = layoutBlock.getText();
                if (pageIndex + 1 < this.items.size()) {
                    LayoutBlock nextBlock = (LayoutBlock) this.items.get(pageIndex + 1);
                    if (nextBlock.isText()) {
                        str = new StringBuilder(String.valueOf(str)).append(nextBlock.getText()).toString();
                    }
                }
            } else {
                i2 = layoutBlock.paragraph;
                str = ReaderControl.getInstance().callback.getPath();
            }
            // On success, the affected blocks are flagged by refreshMarks before the cursor's
            // prevPage is called.
            Segment addHighlight = this.control.addHighlight(this.control.bookId, i, layoutBlock.start, str, getCurrentOffset(), i2);
            if (addHighlight != null) {
                refreshMarks(addHighlight);
                if (this.cursor != null) {
                    this.cursor.prevPage();
                }
            }
        }
    }

    @Override
    final void refreshButtons() {
    }

    @Override
    final void onPause() {
        for (int i = 0; i < this.items.size(); i++) {
            ((LayoutBlock) this.items.get(i)).selected = false;
        }
        if (this.cursor != null) {
            this.cursor.prevPage();
        }
    }

    @Override
    final void showCurrentText() {
        if (this.cursor != null) {
            int pageCount = this.cursor.getPageCount();
            if (pageCount >= 0 && pageCount < this.items.size()) {
                LayoutBlock layoutBlock = (LayoutBlock) this.items.get(pageCount);
                int i = layoutBlock.chapter;
                int i2 = -1;
                String str;
                if (layoutBlock.isText()) {
                    str = layoutBlock.getText();
                    if (pageCount + 1 < this.items.size()) {
                        LayoutBlock nextBlock = (LayoutBlock) this.items.get(pageCount + 1);
                        if (nextBlock.isText()) {
                            str = new StringBuilder(String.valueOf(str)).append(nextBlock.getText()).toString();
                        }
                    }
                } else {
                    i2 = layoutBlock.paragraph;
                    str = ReaderControl.getInstance().callback.getPath();
                }
                this.control.saveHighlight(this.control.bookId, i, layoutBlock.start, str, getCurrentOffset(), i2);
            }
        }
    }

    @Override
    final void clearLineCache() {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ((LayoutBlock) it.next()).marks = null;
        }
    }

    @Override
    public final boolean isReady() {
        int currentIndex = getCurrentIndex();
        int lastVisibleIndex = lastVisibleIndex();
        while (currentIndex <= lastVisibleIndex) {
            if (((LayoutBlock) this.items.get(currentIndex)).selected) {
                return true;
            }
            currentIndex++;
        }
        return false;
    }
}
