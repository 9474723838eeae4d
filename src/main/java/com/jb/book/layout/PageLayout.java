/*
 * Keeps a sliding window of laid-out lines around the reader's current page and turns positions in
 * that window into page views. TextLayout lays out each parser marker into LayoutBlock lists held
 * in rows, and three (row, column) pairs point at the first block of the previous, current and
 * next page. A page is found by adding block lineWidth values plus line spacing until they pass
 * the page height, and a page never spans two rows. accept and reflow seed about two pages on each
 * side of the current page, and page turns shift the three positions. appendMarker and
 * prependMarker grow the window while trimHead and trimTail shrink its far end, and every change
 * at the front must also shift the stored row and column indices.
 */
package com.jb.book.layout;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.page.PageRect;
import com.jb.book.page.PageRenderer;
import com.jb.book.page.PageView2;
import com.jb.book.page.ReaderListener;
import com.jb.book.parse.UmdBook;
import com.jb.book.parse.TextBookParser2;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Segment;
import com.jb.book.parse.model.Span;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PageLayout extends PageManager implements ReaderListener {
    /**
     * Receives built pages. reset recycles it and sets it back to null, and reflow calls it
     * without a null check.
     */
    PageRenderer listener = null;

    /**
     * One entry per run of consecutive markers that share the same end value; each entry is a List
     * of LayoutBlock in reading order. A block belongs to the marker whose end equals
     * block.chapter and whose depth equals block.paragraph. Rows and markers must be changed
     * together under this lock, or the index shifts below go wrong.
     */
    List rows = new LinkedList();
    /**
     * First block of the current page, as a row index into rows and a block index inside that row;
     * -1 means unknown.
     */
    int currentRow = -1;
    int currentCol = -1;
    /**
     * First block of the previous page, or -1 when there is none or it is not yet known. onPageUp
     * moves the current page here.
     */
    int startRow = -1;
    int startCol = -1;
    /**
     * First block of the next page, or -1 when there is none or it is not yet known. onPageDown
     * moves the current page here.
     */
    int endRow = -1;
    int endCol = -1;

    public PageLayout(ReaderControl control) {
	super(control);
	type = 1;
    }

    // Drops leading markers once enough pages are laid out before the
    // previous page.
    private void trimHead() {
	synchronized (this) {
	    while (true) {
		int j = 0;
		// At least one marker always stays. When fewer than four markers have type 2, or marker 0
		// still lies in the visible range, it is dropped only if more than 15 pages would remain
		// before the previous page without it. Otherwise it is dropped at once.
		if (markers.size() > 1) {
		    if (countImageLines() < 4 || isRowVisible(0)) {
			int i = countRowsBefore(0);
			j = 0;
			if (countPagesUpTo(startRow, startCol) - i > 15) {
			    j = 1;
			}
		    } else {
			j = 1;
		    }
		}
		if (j == 0) {
		    return;
		}
		synchronized (this) {
		    Marker marker = (Marker) markers.get(0);
		    int type = marker.depth;
		    markers.remove(0);
		    int m = marker.end;
		    List layouts = (List) rows.get(0);
		    int n = layouts.size();
		    // Removes only the leading blocks that belong to this marker, matched by chapter equal
		    // to its end and paragraph equal to its depth. Later markers in the same row keep
		    // their blocks.
		    while (layouts.size() > 0) {
			LayoutBlock layout = ((LayoutBlock) layouts.get(0));
			if (layout.chapter != m || layout.paragraph != type) {
			    break;
			}
			layouts.remove(0);
		    }
		    int delta = n - layouts.size();
		    // Positions inside row 0 move left by the number of removed blocks so they still point
		    // at the same block. For example, startCol 7 with 3 blocks removed becomes 4.
		    if (startRow == 0) {
			startCol -= delta;
		    }
		    if (currentRow == 0) {
			currentCol -= delta;
		    }
		    if (endRow == 0) {
			endCol -= delta;
		    }
		    // When the row is emptied, every later row moves up one index. Each row pointer drops
		    // by one, so a pointer that was in the removed row becomes -1.
		    if (layouts.size() <= 0) {
			rows.remove(0);
			startRow--;
			currentRow--;
			endRow--;
		    }
		}
	    }
	}
    }

    // Drops trailing markers once enough pages are laid out after the next
    // page.
    private synchronized void trimTail() {
	while (true) {
	    int j = 0;
	    // Mirrors trimHead at the tail, with a threshold of more than 20 pages after the next
	    // page. Removing from the end leaves earlier row and column indices unchanged, so no
	    // positions are shifted.
	    if (markers.size() > 1) {
		if (countImageLines() < 4
			|| markers.size() <= 0
			|| isRowVisible(markers.size() - 1)) {
		    int i = countRowsBefore(markers.size() - 1);
		    j = 0;
		    if (countPagesFrom(endRow, endCol) - i > 20) {
			j = 1;
		    }
		} else {
		    j = 1;
		}
	    }
	    if (j == 0) {
		return;
	    }
	    Marker marker = (Marker) markers.get(markers.size() - 1);
	    int type = marker.depth;
	    int k = marker.end;
	    markers.remove(markers.size() - 1);
	    List layouts = (List) rows.get(rows.size() - 1);
	    // Strips trailing blocks of the last row while they still belong to the removed marker,
	    // then drops the row once it is empty.
	    while (layouts.size() > 0) {
		LayoutBlock layout = ((LayoutBlock) layouts.get(layouts.size() - 1));
		if (layout.chapter != k || layout.paragraph != type) {
		    break;
		}
		layouts.remove(layouts.size() - 1);
	    }
	    if (layouts.size() <= 0) {
		rows.remove(rows.size() - 1);
	    }
	}
    }

    /**
     * Builds the previous page as a neighbour page (bitmaps deferred) and hands it to the
     * listener's addPage.
     */
    private void notifyStartPage() {
	PageView2 buildPage = buildPage(startRow, startCol, true);
	if (listener != null) {
	    listener.addPage(buildPage);
	}
    }

    /**
     * Builds the next page as a neighbour page and hands it to the listener's removePage.
     */
    private void notifyEndPage() {
	PageView2 buildPage = buildPage(endRow, endCol, true);
	if (listener != null) {
	    listener.removePage(buildPage);
	}
    }

    // Index of the first block of the page that ends right before block i.
    private static int findPageStart(List layouts, int i) {
	// Walks backward from block i-1 and adds heights with spacing until the sum passes pageHeight.
	// For example, with pageHeight 100, spacing 10, every block 40 and i 5: 40, then 90 at block
	// 3, then 140 at block 2, so it returns 3. It returns 0 when every block fits and -1 when i is
	// 0.
	if (i > 0) {
	    float f = ((LayoutBlock) layouts.get(i - 1)).lineWidth;
	    for (int j = i - 2; j >= 0; j--) {
		f += Settings2.lineSpacing + ((LayoutBlock) layouts.get(j)).lineWidth;
		if (f > TextLayout.getInstance().pageHeight) {
		    return j + 1;
		}
	    }
	    return 0;
	} else {
	    return -1;
	}
    }

    /**
     * Builds a PageView2 for the page starting at block j of row i. flag is true for neighbour
     * pages and false for the current page. It returns null when either index is out of range.
     */
    private PageView2 buildPage(int i, int j, boolean flag) {
	PageView2 pageview = null;
	if (i < 0) {
	    return pageview;
	}
	if (i >= rows.size()) {
	    return pageview;
	}
	List layouts = (List) rows.get(i);
	if (layouts == null) {
	    return pageview;
	}
	if (j < 0) {
	    return pageview;
	}
	if (j >= layouts.size()) {
	    return pageview;
	}
	LayoutBlock first = ((LayoutBlock) layouts.get(j));
	float f = ((LayoutBlock) layouts.get(j)).lineWidth;
	int k = 0;
	// k becomes the number of blocks that fit. The first block always counts, and each further
	// block adds spacing plus its height. For example, with pageHeight 100, spacing 10 and heights
	// 40, 40, 40, the sum reaches 140 at the third block, so k is 2. If nothing overflows, the
	// rest of the row is taken.
	for (int l = j + 1; l < layouts.size(); l++) {
	    f += Settings2.lineSpacing + ((LayoutBlock) layouts.get(l)).lineWidth;
	    if (f > TextLayout.getInstance().pageHeight) {
		k = l - j;
		break;
	    }
	}
	if (k == 0) {
	    k = layouts.size() - j;
	}
	List blocks = new ArrayList();
	pageview = new PageView2(Metrics.defaultWidth, Metrics.defaultHeight);
	for (int l = 0; l < k; l++) {
	    LayoutBlock source = ((LayoutBlock) layouts.get(j + l));
	    try {
		// Blocks are cloned, so the padding and bitmaps set below go on the page's copies and not
		// on the laid-out blocks in rows.
		blocks.add((LayoutBlock) source.clone());
	    } catch (Exception exception) {
		exception.printStackTrace();
		continue;
	    }
	    if (((LayoutBlock) blocks.get(l)).isImage()) {
		// Only the current page (flag false) renders bitmaps here. Neighbour pages ask the control
		// for kind 4 blocks and get them later through handleBitmessage with index l.
		if (!flag) {
		    Bitmap bitmap = parser.renderPage(((Span) source.content),
			    ((int) source.ratio), source.chapter, source.paragraph);
		    if (bitmap != null) {
			((LayoutBlock) blocks.get(l)).setImage(bitmap);
		    }
		}
		((LayoutBlock) blocks.get(l)).padLeft = (TextLayout.getInstance().lineWidth - ((LayoutBlock) blocks
			.get(l)).ratio) / 2F;
	    } else {
		((LayoutBlock) blocks.get(l)).padLeft = 0.0F;
	    }
	    // padTop stacks blocks downward: each block starts below the previous block's padTop,
	    // height and one line spacing.
	    if (l == 0) {
		((LayoutBlock) blocks.get(0)).padTop = 0.0F;
	    } else {
		((LayoutBlock) blocks.get(l)).padTop = ((LayoutBlock) blocks
			.get(l - 1)).lineWidth
			+ ((LayoutBlock) blocks.get(l - 1)).padTop
			+ Settings2.lineSpacing;
	    }
	    // A page holding only one image is centred vertically instead.
	    if (k == 1 && ((LayoutBlock) blocks.get(0)).isImage()) {
		((LayoutBlock) blocks.get(l)).padTop = (TextLayout.getInstance().pageHeight - ((LayoutBlock) blocks
			.get(0)).lineWidth) / 2F;
	    }
	    if (flag && 4 == ((LayoutBlock) blocks.get(l)).kind) {
		control.postPickPage(((LayoutBlock) blocks.get(l)), pageview, l);
	    }
	}

	// The progress shown comes from the last block's end, and the chapter title comes from the
	// first block's start.
	LayoutBlock last = (LayoutBlock) blocks.get(blocks.size() - 1);
	float f1 = parser.getProgress(last.chapter, last.end);
	String s = parser.getChapterTitle(first.chapter, first.start);
	boolean marked = hasMarkAt(i, j);
	pageview.setContent(blocks, marked, s, f1);
	return pageview;
    }

    /**
     * Returns the start of the page before block j of row i as {row, column}. Within a row it uses
     * findPageStart. At column 0 it takes the last page of the row above, and it gives {-1, -1}
     * before row 0. It returns null when i is out of range.
     */
    private static int[] locatePrevious(List layouts, int i, int j) {
	int[] pos = null;
	if (i >= layouts.size()) {
	    return pos;
	}
	if (i < 0) {
	    return pos;
	}
	pos = new int[2];
	if (j > 0) {
	    pos[0] = i;
	    pos[1] = findPageStart(((List) layouts.get(i)), j);
	} else if (i - 1 >= 0) {
	    pos[0] = i - 1;
	    List previous = (List) layouts.get(i - 1);
	    pos[1] = findPageStart(previous, previous.size());
	} else {
	    pos[0] = -1;
	    pos[1] = -1;
	}
	return pos;
    }

    /**
     * Counts the pages taken by marker i's own blocks, or 0 for an out-of-range index.
     */
    private int countRowsBefore(int i) {
	if (i < 0) {
	    return 0;
	}
	if (i >= markers.size()) {
	    return 0;
	}
	Marker marker = (Marker) markers.get(i);
	int l = 0;
	int k = ((Marker) markers.get(0)).end;
	float used = 0.0f;
	int pages = 0;
	// Finds marker i's row by counting changes in end value among markers 0 to i, since each run
	// of equal end values is one row.
	int j = 1;
	while (j <= i) {
	    int next = ((Marker) markers.get(j)).end;
	    if (k != next) {
		l++;
	    } else {
		next = k;
	    }
	    j++;
	    k = next;
	}
	List layouts = (List) rows.get(l);
	for (l = 0; l < layouts.size(); l++) {
	    LayoutBlock layout = ((LayoutBlock) layouts.get(l));
	    // Blocks of lower depth are skipped, and the scan stops at the first block of greater
	    // depth.
	    if (layout.paragraph >= marker.depth) {
		if (layout.paragraph > marker.depth) {
		    break;
		}
		// An overflowing block starts a new page count with used reset to 0. Its own height is not
		// added.
		if (layout.lineWidth + used > TextLayout.getInstance().pageHeight) {
		    pages++;
		    used = 0.0F;
		} else {
		    used = layout.lineWidth + Settings2.lineSpacing + used;
		}
	    }
	}

	// A trailing partial page counts only when its truncated height is above 1.
	if ((int) used > 1) {
	    pages++;
	}
	return pages;
    }

    /**
     * Returns the start of the page after block j of row i as {row, column}. The first block that
     * overflows when summing from j begins the next page. If the row runs out, or j is out of
     * range, the next page is column 0 of the next row, or {-1, -1} after the last row. It returns
     * null when i is out of range.
     */
    private static int[] locateNext(List layouts, int i, int j) {
	int[] pos = null;
	if (i >= layouts.size()) {
	    return pos;
	}
	if (i < 0) {
	    return pos;
	}
	pos = new int[2];
	int k;

	List row = (List) layouts.get(i);
	if (j >= 0 && j < row.size()) {
	    float used = ((LayoutBlock) row.get(j)).lineWidth;
	    k = j + 1;
	    while (true) {
		if (k >= row.size()) {
		    k = -1;
		    break;
		}
		used += Settings2.lineSpacing + ((LayoutBlock) row.get(k)).lineWidth;
		if (used > TextLayout.getInstance().pageHeight) {
		    break;
		}
		k++;
	    }
	} else {
	    k = -1;
	}

	if (k != -1) {
	    pos[0] = i;
	    pos[1] = k;
	} else if (i + 1 < layouts.size()) {
	    pos[0] = i + 1;
	    pos[1] = 0;
	} else {
	    pos[0] = -1;
	    pos[1] = -1;
	}

	return pos;
    }

    // Whether marker i lies between the previous page and the page after the
    // next one.
    private boolean isRowVisible(int i) {
	// The lower bound is the marker of the previous page, falling back to the current page's
	// marker. If both are unknown it stays -1 and lets any index pass.
	int j = indexOfLine(startRow, startCol);
	if (j < 0) {
	    j = -1;
	}
	int offset2 = indexOfLine(currentRow, currentCol);
	if ((j < 0) && offset2 >= 0) {
	    j = offset2;
	}
	int offset3 = indexOfLine(endRow, endCol);
	int k = -1;

	// The upper bound is the marker of the page after the next page. It is markers.size() when
	// that page or the next page is unknown.
	if (offset3 >= 0) {
	    int[] pos = locateAfter(endRow, endCol);
	    if (pos != null) {
		k = indexOfLine(pos[0], pos[1]);
		if (k < 0) {
		    k = markers.size();
		}
	    } else {
		k = markers.size();
	    }

	} else {
	    k = markers.size();
	}
	return i >= j && i < k;
    }

    /**
     * Counts the pages before block j of row i: every page of each earlier row, plus the pages row
     * i fills before j. It returns 0 for negative i, and an i past the end is clamped to all
     * blocks of the last row.
     */
    private int countPagesUpTo(int i, int j) {
	int l = 0;

	int pages = 0;
	List layouts = rows;
	float pageHeight = TextLayout.getInstance().pageHeight;
	if (i < 0) {
	    return 0;
	}
	if (i >= layouts.size()) {
	    i = layouts.size() - 1;
	    j = ((List) layouts.get(i)).size();
	}

	// Each row is paged on its own, so a partial page at the end of a row counts as a full page.
	for (int n = 0; n < i; n++) {
	    List row = (List) layouts.get(n);
	    float used = 0.0F;

	    for (l = 0; l < row.size(); l++) {
		LayoutBlock block = ((LayoutBlock) row.get(l));
		if (block.lineWidth + used > pageHeight) {
		    pages++;
		    used = 0.0F;
		} else {
		    used += (block.lineWidth + Settings2.lineSpacing);
		}
	    }
	    if ((int) used > 1) {
		pages++;
	    }
	}

	List lastRow = (List) layouts.get(i);
	float used = 0.0F;
	for (l = 0; l < j; l++) {
	    LayoutBlock block = ((LayoutBlock) lastRow.get(l));
	    if (block.lineWidth + used > pageHeight) {
		pages++;
		used = 0.0F;
	    } else {
		used += (block.lineWidth + Settings2.lineSpacing);
	    }
	}
	if ((int) used > 1) {
	    pages++;
	}
	return pages;
    }

    /**
     * Returns the first marker whose end equals i, or null. The scan stops at the first marker
     * with a larger end, so it relies on ends rising through the list.
     */
    private Marker findLineByPosition(int i) {
	for (int j = 0; j < markers.size(); j++) {
	    Marker marker = (Marker) markers.get(j);
	    if (marker.end > i) {
		return null;
	    }
	    if (marker.end == i) {
		return marker;
	    }
	}

	return null;
    }

    /**
     * Counts the pages after the page that starts at block j of row i, through the end of all
     * rows. It counts every page from there and subtracts one. For example, it returns 2 when
     * three pages remain including that one, and -1 when none remain. Negative i starts at block 0
     * of row 0, and i past the end gives 0.
     */
    private int countPagesFrom(int i, int j) {
	List allRows = rows;
	float pageHeight = TextLayout.getInstance().pageHeight;
	if (i < 0) {
	    j = 0;
	    i = 0;
	} else if (i >= allRows.size()) {
	    return 0;
	}
	List row = (List) allRows.get(i);
	float used = 0.0F;
	int k = 0;
	for (int l = j; l < row.size(); l++) {
	    LayoutBlock block = (LayoutBlock) row.get(l);
	    if (block.lineWidth + used > pageHeight) {
		k++;
		used = 0.0F;
	    } else {
		used = block.lineWidth + Settings2.lineSpacing + used;
	    }
	}

	if ((int) used > 1) {
	    k++;
	}
	for (int l = 1 + i; l < allRows.size(); l++) {
	    row = (List) allRows.get(l);
	    used = 0.0F;
	    for (int n = 0; n < row.size(); n++) {
		LayoutBlock block = (LayoutBlock) row.get(n);
		if (block.lineWidth + used > pageHeight) {
		    k++;
		    used = 0.0F;
		} else {
		    used += block.lineWidth + Settings2.lineSpacing;
		}
	    }

	    if ((int) used > 1) {
		k++;
	    }
	}

	return k - 1;
    }

    /**
     * Same steps as prependMarker without the position update and trimming. It is used while
     * filling the window in a loop. markers must already hold at least one entry.
     */
    private synchronized void prependLine(Marker marker) {
	if (marker != null) {
	    markers.add(0, marker);
	    // When the new marker shares its end with the old first marker, its blocks go into the
	    // front of row 0. The count of inserted blocks shifts any column in that row. Otherwise a
	    // new row 0 is created, and every known row index moves up one while -1 stays unknown.
	    if (((Marker) markers.get(1)).end == marker.end) {
		List layouts = (List) rows.get(0);
		int i = TextLayout.getInstance().layoutElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		if (startRow == 0) {
		    startCol += i;
		}
		if (currentRow == 0) {
		    currentCol += i;
		}
		if (endRow == 0) {
		    endCol = i + endCol;
		}
	    } else {
		List layouts = new LinkedList();
		TextLayout.getInstance().layoutElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		rows.add(0, layouts);
		if (startRow >= 0) {
		    startRow++;
		}
		if (currentRow >= 0) {
		    currentRow++;
		}
		if (endRow >= 0) {
		    endRow++;
		}

	    }
	}
    }

    /**
     * Tells whether any bookmark segment falls on the page starting at block j of row i. Matching
     * may rewrite a segment's segmentId.
     */
    private boolean hasMarkAt(int i, int j) {
	if (control.bookmarks == null) {
	    return false;
	}
	LineState linestate = collectPageInfo(i, j);
	if (linestate == null) {
	    return false;
	}
	for (int n = 0; n < control.bookmarks.items.size(); n++) {
	    Segment segment = (Segment) control.bookmarks.items.get(n);
	    // Unless the file type is 2, only segments whose chapterId equals the first chapter on the
	    // page are matched. A segmentId of 0 or more matches an image element on the page. Other
	    // segments match a text offset in [lastBreak, end).
	    if (control.fileType != 2
		    && segment.chapterId != linestate.start) {
	    } else if (segment.segmentId >= 0) {
		for (int m = 0; m < linestate.items.size(); m++) {
		    if (segment.segmentId == ((Integer) linestate.items.get(m))
			    .intValue()) {
			return true;
		    }
		}

	    } else if (-2 == segment.segmentId && segment.charIndex == 0) {
		Marker marker = findLineByPosition(linestate.start);
		if (marker != null && marker.depth == 0) {
		    if (marker.isEvenType()) {
			segment.segmentId = 0;
			ReaderControl.getInstance().callback.setBookmarkStyle(
				segment.markId, segment.segmentId);
			for (int k = 0; k < linestate.items.size(); k++) {
			    if (segment.segmentId == ((Integer) linestate.items
				    .get(k)).intValue()) {
				return true;
			    }
			}

		    } else {
			segment.segmentId = -1;
			ReaderControl.getInstance().callback.setBookmarkStyle(
				segment.markId, segment.segmentId);
			if (segment.charIndex >= linestate.lastBreak
				&& segment.charIndex < linestate.end) {
			    return true;
			}
		    }
		}
	    } else if (segment.charIndex >= linestate.lastBreak
		    && segment.charIndex < linestate.end) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Gathers the page starting at (i, j) into a LineState: start is the first block's chapter.
     * items holds the paragraph of each image block, and lastBreak and end are the first text
     * block's start and the last text block's end. It returns null when the position is out of
     * range.
     */
    private LineState collectPageInfo(int i, int j) {
	if (i < 0) {
	    return null;
	}
	if (i >= rows.size()) {
	    return null;
	}
	List layouts = (List) rows.get(i);
	if (layouts == null) {
	    return null;
	}
	if (j < 0) {
	    return null;
	}
	if (j >= layouts.size()) {
	    return null;
	}
	LayoutBlock block = (LayoutBlock) layouts.get(j);
	LineState linestate = new LineState();
	linestate.start = block.chapter;
	float f = 0.0F;

	for (int k = j; k < layouts.size(); k++) {
	    block = (LayoutBlock) layouts.get(k);
	    // A block is taken only while its height fits in what is left of the page, so a first
	    // block taller than the page leaves the state empty.
	    if (block.lineWidth + f > TextLayout.getInstance().pageHeight) {
		break;
	    }
	    f += block.lineWidth + Settings2.lineSpacing;
	    if (block.isImage()) {
		linestate.items.add(new Integer(block.paragraph));
	    } else {
		// lastBreak is set only while it is still negative, so it keeps the first text block's
		// start.
		if (linestate.lastBreak < 0) {
		    linestate.lastBreak = block.start;
		}
		linestate.end = block.end;
	    }
	}

	return linestate;
    }

    /**
     * Same as appendMarker without the position update and trimming. A marker whose end matches
     * the previous last marker extends the last row, and any other marker starts a new row. Rows
     * at the end need no index shifts.
     */
    private synchronized void appendLine(Marker marker) {
	if (marker != null) {
	    markers.add(marker);
	    int i = markers.size();
	    int j = -1;

	    if (i >= 2) {
		j = ((Marker) markers.get(i - 2)).end;
	    }

	    if (j == marker.end) {
		List layouts = (List) rows.get(rows.size() - 1);
		TextLayout.getInstance().appendElement(layouts, marker,
			ReaderControl.getInstance().highlights);
	    } else {
		List layouts = new LinkedList();
		TextLayout.getInstance().appendElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		rows.add(layouts);
	    }
	}
    }

    /**
     * Returns the parser progress at the end of the page starting at (i, j). It uses the block
     * just before the next page's start, which is the last block of the row above when the next
     * page starts a row. Without a next page it uses the last block of row i, and it gives 0 when
     * i is out of range.
     */
    private float getLineOffset(int i, int j) {
	int[] pos = locateAfter(i, j);
	LayoutBlock last;
	if (pos != null && -1 != pos[0]) {
	    if (pos[1] == 0) {
		List previous = (List) rows.get(pos[0] - 1);
		last = (LayoutBlock) previous.get(previous.size() - 1);
		return parser.getProgress(last.chapter, last.end);
	    } else {
		List row = (List) rows.get(pos[0]);
		last = (LayoutBlock) row.get(pos[1] - 1);
		return parser.getProgress(last.chapter, last.end);
	    }
	} else if (i >= 0 && i < rows.size()) {
	    List layouts = (List) rows.get(i);
	    last = (LayoutBlock) layouts.get(layouts.size() - 1);
	    return parser.getProgress(last.chapter, last.end);
	}
	return 0.0F;
    }

    /**
     * Maps block k of row j to the index of the marker that owns it, by chapter equal to end and
     * paragraph equal to depth. It returns -1 for negative j or when no marker matches.
     */
    private synchronized int indexOfLine(int j, int k) {
	if (j < 0) {
	    return -1;
	}

	List layouts = (List) rows.get(j);
	LayoutBlock layout = (LayoutBlock) layouts.get(k);
	for (int i1 = 0; i1 < markers.size(); i1++) {
	    Marker marker = (Marker) markers.get(i1);
	    if (layout.chapter == marker.end && marker.depth == layout.paragraph) {
		return i1;
	    }
	}

	return -1;
    }

    private void updateStartPosition() {
	// When the previous page is unknown, it is derived from the current page and sent to the
	// listener, even if it still cannot be found.
	if (-1 == startRow || -1 == startCol) {
	    int[] pos = locate(currentRow, currentCol);
	    if (pos != null && pos[0] != -1) {
		startRow = pos[0];
		startCol = pos[1];
	    }
	    notifyStartPage();
	} else if (startCol > 0) {
	    int i = startRow;
	    int j = startCol;
	    int k = currentRow;
	    int l = currentCol;
	    boolean flag = false;
	    if (i >= 0 && i < rows.size()) {
		if (j == 0) {
		    flag = true;
		} else {
		    List layouts = (List) rows.get(i);
		    float used = 0.0F;
		    if (layouts.size() > 0) {
			int end = layouts.size();
			if (i == k) {
			    end = l;
			}
			used = ((LayoutBlock) layouts.get(j - 1)).lineWidth;
			for (; j < end; j++) {
			    used += Settings2.lineSpacing
				    + ((LayoutBlock) layouts.get(j)).lineWidth;
			}

			if (used > TextLayout.getInstance().pageHeight) {
			    flag = true;
			} else {
			    flag = false;
			}
		    }
		}
	    }

	    if (!flag) {
		int[] pos = locate(currentRow, currentCol);
		if (pos != null && pos[0] != -1) {
		    startRow = pos[0];
		    startCol = pos[1];
		}
	    }
	}
    }

    private void updateEndPosition() {
	// Only an unknown next page is recomputed and sent to the listener. A known one is left as is.
	if (-1 == endRow || -1 == endCol) {
	    int[] pos = locateAfter(currentRow, currentCol);
	    if (pos != null && pos[0] != -1) {
		endRow = pos[0];
		endCol = pos[1];
	    }
	    notifyEndPage();
	}
    }

    /**
     * Counts markers whose type is 2. Both trim methods use this count to decide when to drop
     * markers without checking visibility.
     */
    private int countImageLines() {
	int i = 0;
	for (int j = 0; j < markers.size(); j++) {
	    i = 2 == ((Marker) markers.get(j)).type ? i + 1 : i;
	}

	return i;
    }

    @Override
    final void reset() {
	// Clears the parser, all rows and markers, and releases the listener. The page position fields
	// are left unchanged.
	if (parser != null) {
	    parser.reset();
	}
	rows.clear();
	for (int j = 0; j < markers.size(); j++) {
	    markers.get(j);
	}

	markers.clear();
	if (listener != null) {
	    listener.recycle();
	    listener = null;
	}
    }

    @Override
    final void setSize(int size) {
	// Calls removeMark(size) on every laid-out block.
	Iterator iterator = rows.iterator();
	while (iterator.hasNext()) {
	    List<LayoutBlock> layouts = (List) iterator.next();
	    Iterator iterator1 = layouts.iterator();
	    while (iterator1.hasNext()) {
		LayoutBlock layout = (LayoutBlock) iterator1.next();
		layout.removeMark(size);
	    }
	}
    }

    @Override
    final void setFontName(int size, String fontName) {
	// Sets the label of the mark found by size in every block that has one.
	Iterator iterator = rows.iterator();
	while (iterator.hasNext()) {
	    List<LayoutBlock> layouts = (List) iterator.next();
	    Iterator iterator1 = layouts.iterator();
	    while (iterator1.hasNext()) {
		LayoutBlock layout = (LayoutBlock) iterator1.next();
		Mark mark = layout.findMark(size);
		if (mark != null) {
		    mark.label = fontName;
		}
	    }
	}
    }

    @Override
    final void handleBitmessage(Message message) {
	// Renders the bitmap for the page's copy of an image block. The page view updates that line,
	// and the listener is asked to show the view. Nothing changes when rendering returns null.
	PendingMessage pendingMessage = (PendingMessage) message.obj;
	LayoutBlock layout = pendingMessage.item;
	PageView2 pageView = pendingMessage.source;
	Bitmap bitmap = parser.renderPage((Span) layout.content,
		(int) layout.ratio, layout.chapter, layout.paragraph);
	if (bitmap != null) {
	    layout.setImage(bitmap);
	    pageView.updateLine(pendingMessage.pageIndex, layout);
	    if (listener != null) {
		listener.setCurrentPage(pageView);
	    }
	}
    }

    public final void setListener(PageRenderer pagerenderer) {
	listener = pagerenderer;
    }

    /**
     * Marks a selection on the current page. pagerect.left and right are block offsets from
     * currentCol, and top and bottom are character indices in the first and last block. For
     * example, with left 1, right 3 and currentCol 4, block 5 is marked from top to its end, block
     * 6 completely and block 7 from 0 to bottom.
     */
    public final void highlightSelection(PageRect pagerect, int i, int j,
	    String s) {
	if (rows != null) {
	    List layouts = (List) rows.get(currentRow);
	    int k = pagerect.right + currentCol;
	    int l = pagerect.left + currentCol;
	    for (int i1 = l; i1 <= k; i1++) {
		LayoutBlock layout = (LayoutBlock) layouts.get(i1);
		String s1 = layout.getText();
		if (pagerect.left == pagerect.right) {
		    layout.addMark(pagerect.top, pagerect.bottom, j, s, i);
		} else if (i1 == l) {
		    layout.addMark(pagerect.top, s1.length() - 1, j, s, i);
		} else if (i1 == k) {
		    layout.addMark(0, pagerect.bottom, j, s, i);
		} else {
		    layout.addMark(0, s1.length() - 1, j, s, i);
		}
	    }

	}
    }

    @Override
    final void onMarkChanged(Segment segment) {
    }

    @Override
    final boolean accept(Marker marker) {
	// Seeds the window from one marker. currentRow 0 names the new row only when rows and markers
	// start empty.
	List layouts = new LinkedList();

	TextLayout.getInstance().appendElement(layouts, marker,
		ReaderControl.getInstance().highlights);
	markers.add(marker);
	rows.add(layouts);
	currentRow = 0;
	currentCol = findLineForMarker(layouts, marker);
	// Earlier markers are prepended from the parser until at least two pages lie before the
	// current page, or the parser has none left.
	for (Marker marker1 = marker; countPagesUpTo(currentRow, currentCol) < 2;) {
	    marker1 = parser.previousPosition(marker1);
	    if (marker1 == null) {
		break;
	    }
	    prependLine(marker1);
	}

	int[] pos = locatePrevious(rows, currentRow, currentCol);
	if (pos != null) {
	    startRow = pos[0];
	    startCol = pos[1];
	}
	// Later markers are appended until at least two pages follow the current page, or the parser
	// runs out.
	for (Marker marker2 = marker; countPagesFrom(currentRow, currentCol) < 2;) {
	    marker2 = parser.nextPosition(marker2);
	    if (marker2 == null) {
		break;
	    }
	    appendLine(marker2);
	}

	int[] nextPos = locateNext(rows, currentRow, currentCol);
	if (nextPos != null) {
	    endRow = nextPos[0];
	    endCol = nextPos[1];
	}

	return true;
    }

    protected final int[] locate(int i, int j) {
	return locatePrevious(rows, i, j);
    }

    @Override
    final synchronized void prependMarker(Marker marker) {
	// Same insertion as prependLine. Afterwards the previous page is refreshed and distant markers
	// at the tail are dropped, so the window stays bounded as content is added at the front.
	if (marker != null) {
	    markers.add(0, marker);
	    if (((Marker) markers.get(1)).end == marker.end) {
		List layouts = (List) rows.get(0);
		int i = TextLayout.getInstance().layoutElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		if (startRow == 0) {
		    startCol += i;
		}
		if (currentRow == 0) {
		    currentCol += i;
		}
		if (endRow == 0) {
		    endCol = i + endCol;
		}
	    } else {
		List layouts = new LinkedList();
		TextLayout.getInstance().layoutElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		rows.add(0, layouts);
		if (startRow >= 0) {
		    startRow++;
		}
		if (currentRow >= 0) {
		    currentRow++;
		}
		if (endRow >= 0) {
		    endRow++;
		}

	    }
	    updateStartPosition();
	    trimTail();
	}
    }

    @Override
    final boolean hasNextPage() {
	// True while fewer than 12 pages lie before the previous page. onPageUp uses it to ask for
	// earlier content, below the 15-page level at which trimHead drops markers.
	return countPagesUpTo(startRow, startCol) < 12;
    }

    protected final int[] locateAfter(int i, int j) {
	return locateNext(rows, i, j);
    }

    @Override
    final void setPosition(int size, int spannable) {
	Iterator iterator = rows.iterator();
	while (iterator.hasNext()) {
	    List<LayoutBlock> layouts = (List) iterator.next();
	    Iterator iterator1 = layouts.iterator();
	    while (iterator1.hasNext()) {
		LayoutBlock layout = (LayoutBlock) iterator1.next();
		Mark mark = layout.findMark(size);
		if (mark != null) {
		    mark.color = spannable;
		}
	    }
	}
    }

    @Override
    final synchronized void appendMarker(Marker marker) {
	if (marker != null) {
	    // Same insertion as appendLine. Afterwards an unknown next page is computed and distant
	    // markers at the head are dropped.
	    markers.add(marker);
	    int i = markers.size();
	    int j = -1;

	    if (i >= 2) {
		j = ((Marker) markers.get(i - 2)).end;
	    }

	    if (j == marker.end) {
		List layouts = (List) rows.get(rows.size() - 1);
		TextLayout.getInstance().appendElement(layouts, marker,
			ReaderControl.getInstance().highlights);
	    } else {
		List layouts = new LinkedList();
		TextLayout.getInstance().appendElement(layouts, marker,
			ReaderControl.getInstance().highlights);
		rows.add(layouts);
	    }
	    updateEndPosition();
	    trimHead();
	}
    }

    @Override
    final boolean hasPreviousPage() {
	// True while fewer than 15 pages follow the next page. onPageDown uses it to ask for later
	// content, below the 20-page level at which trimTail drops markers.
	return countPagesFrom(endRow, endCol) < 15;
    }

    @Override
    final void goNextPage() {
	// i holds the number of pages after the current page, before more content arrives.
	int i = countPagesFrom(currentRow, currentCol);
	Marker marker = (Marker) markers.get(markers.size() - 1);
	// Grows the tail until at least one page more than before follows the current page. If the
	// parser has no next marker yet and this is not the last one, the book file is checked. With
	// no book loaded it returns without touching the next page or trimming.
	for (; countPagesFrom(currentRow, currentCol) <= i + 1;) {
	    if (!control.loaded) {
		return;
	    }
	    Marker marker1 = parser.nextPosition(marker);
	    if (marker1 != null) {
		appendLine(marker1);
		marker = marker1;
		continue;
	    }
	    if (!parser.isSelectable(marker)) {
		ReaderControl.getInstance().checkFile(control.key);
	    }
	    break;
	}

	// Appended content may have made an unknown next page available, and the head is trimmed to
	// keep the window bounded.
	updateEndPosition();
	trimHead();
    }

    @Override
    final void goPreviousPage() {
	// Grows the head until more pages lie before the current page than before. Without a loaded
	// book it returns early. When the parser has no earlier marker, isSelected decides whether the
	// book file is checked.
	int i = countPagesUpTo(currentRow, currentCol);
	Marker marker = (Marker) markers.get(0);
	for (; countPagesUpTo(currentRow, currentCol) <= i;) {
	    if (!control.loaded) {
		return;
	    }
	    Marker marker1 = parser.previousPosition(marker);
	    if (marker1 != null) {
		prependLine(marker1);
		marker = marker1;
		continue;
	    }
	    if (!parser.isSelected(marker)) {
		ReaderControl.getInstance().checkFile(control.key);
	    }
	    break;
	}

	updateStartPosition();
	trimTail();
    }

    @Override
    final void reflow() {
	// The font size is captured before relayout and later handed to the listener.
	int i = Settings2.fontSize;

	TextLayout.getInstance().setTextSize(Settings2.fontSize);
	// While active, a page turn onto an unknown neighbour shows a note instead of reaching the edge
	// or asking for more content.
	active = true;
	List list = new LinkedList();
	for (int j = 0; j < markers.size(); j++) {
	    list.add((Marker) markers.get(j));
	}

	// The current block's start offset and owning marker are saved before everything is cleared.
	// The current position must be valid, or the index lookup fails.
	List currentLayouts = (List) rows.get(currentRow);
	LayoutBlock layout = (LayoutBlock) currentLayouts.get(currentCol);
	int lineOffset = layout.start;
	int index = indexOfLine(currentRow, currentCol);
	markers.clear();
	rows.clear();
	currentRow = -1;
	currentCol = -1;
	startRow = -1;
	startCol = -1;
	endRow = -1;
	endCol = -1;
	int[] pos = null;
	Marker marker = (Marker) list.get(index);
	List layouts = new LinkedList();
	TextLayout.getInstance().appendElement(layouts, marker,
		ReaderControl.getInstance().highlights);
	rows.add(layouts);
	markers.add(marker);
	currentRow = 0;
	int before = index - 1;
	int after = index + 1;
	// For a marker column below 40000, the earlier markers with the same end are prepended first
	// so the current row is whole again. before ends at the first earlier marker with a different
	// end, or -1.
	if (marker.column < 40000) {
	    for (int k1 = before; k1 >= 0; k1--) {
		Marker marker1 = (Marker) list.get(k1);
		if (marker.end != marker1.end) {
		    before = k1;
		    break;
		}
		prependLine(marker1);
		before = k1 - 1;
	    }

	}
	// marker.row is set to the saved start offset minus the marker's column before
	// findLineForMarker is called with this marker.
	marker.row = lineOffset - marker.column;

	currentCol = findLineForMarker(layouts, marker);
	// The window is refilled from the copied marker list rather than the parser, with the same
	// two-page goal as accept.
	for (; countPagesUpTo(currentRow, currentCol) < 2 && before >= 0; before--) {
	    Marker marker2 = (Marker) list.get(before);
	    prependLine(marker2);
	}

	pos = locatePrevious(rows, currentRow, currentCol);
	if (pos != null) {
	    startRow = pos[0];
	    startCol = pos[1];
	}
	int count = list.size();
	for (; countPagesFrom(currentRow, currentCol) < 2 && after < count; after++) {
	    Marker marker3 = (Marker) list.get(after);
	    appendLine(marker3);
	}

	int[] nextPos = locateNext(rows, currentRow, currentCol);
	if (nextPos != null) {
	    endRow = nextPos[0];
	    endCol = nextPos[1];
	}
	// The listener must be set here. It receives the page geometry, font size, spacing, typeface
	// and the three rebuilt pages, with only the current page rendering bitmaps at once.
	Rect rect = new Rect(Settings2.marginRight, Settings2.marginLeft,
		Settings2.contentWidth + Settings2.marginRight,
		Settings2.contentHeight + Settings2.marginLeft);
	listener.layoutPage(Metrics.defaultWidth, Metrics.defaultHeight, rect,
		i, Settings2.lineSpacing, TextLayout.getInstance().paint.getTypeface(),
		buildPage(startRow, startCol, true), buildPage(currentRow,
			currentCol, false), buildPage(endRow, endCol, true));
	// Markers that were not laid out again are handed back to the control, the later ones as next
	// and the earlier ones as previous, so they can be added back gradually.
	for (; after < list.size(); after++) {
	    Marker marker4 = (Marker) list.get(after);
	    control.postAppend(marker4);
	}

	for (; before >= 0; before--) {
	    Marker marker5 = (Marker) list.get(before);
	    control.postPrepend(marker5);
	}

	active = false;
    }

    /**
     * Builds each page under the object lock so rows cannot change during the build. The current
     * page renders its bitmaps at once.
     */
    public final PageView2 getStartPage() {
	synchronized (this) {
	    return buildPage(startRow, startCol, true);
	}
    }

    public final PageView2 getCurrentPage() {
	synchronized (this) {
	    return buildPage(currentRow, currentCol, false);
	}
    }

    public final PageView2 getEndPage() {
	synchronized (this) {
	    return buildPage(endRow, endCol, true);
	}
    }

    @Override
    public final synchronized void onPageUp() {
	// With no previous page, an active reflow shows a note. At the first position another note is
	// shown, and otherwise earlier content is requested.
	if (startRow < 0 || startCol < 0) {
	    if (active) {
		ReaderControl.getInstance().setNoteColor(2000, 6);
		return;
	    }
	    if (isFirstSelected()) {
		control.applyNoteColorTwo();
		return;
	    } else {
		control.requestPrevPage();
	    }
	} else {
	    // The pages shift back by one: the old current page becomes the next page and the old
	    // previous page becomes current, then a new previous page is located.
	    endRow = currentRow;
	    endCol = currentCol;
	    currentRow = startRow;
	    currentCol = startCol;
	    int[] pos = locate(currentRow, currentCol);
	    if (pos != null) {
		// When no earlier page exists in the window, the previous page is marked unknown and the
		// same first-position check decides between a note and a request.
		if (-1 == pos[0] || -1 == pos[1]) {
		    startRow = -1;
		    startCol = -1;
		    if (isFirstSelected()) {
			control.applyNoteColorTwo();
		    } else {
			control.requestPrevPage();
		    }
		} else {
		    startRow = pos[0];
		    startCol = pos[1];
		    // The new previous page is sent to the listener, and more earlier content is requested
		    // while fewer than 12 pages precede it.
		    notifyStartPage();
		    if (hasNextPage()) {
			control.requestPrevPage();
		    }
		}
	    }
	}
    }

    @Override
    public final synchronized void onPageDown() {
	// With no next page, an active reflow shows a note. At the last position another note is
	// shown, and otherwise later content is requested only while hasPreviousPage holds.
	if (endRow < 0 || endCol < 0) {
	    if (active) {
		ReaderControl.getInstance().setNoteColor(2000, 6);
		return;
	    }
	    if (isLastSelectable()) {
		control.applyNoteColorThree();
	    } else if (hasPreviousPage()) {
		control.requestNextPage();
	    }
	} else {
	    // Mirrors onPageUp forward: previous takes current, current takes next, and a new next
	    // page is located or marked unknown.
	    startRow = currentRow;
	    startCol = currentCol;
	    currentRow = endRow;
	    currentCol = endCol;
	    int[] pos = locateAfter(currentRow, currentCol);
	    if (pos != null) {
		if (-1 == pos[0] || -1 == pos[1]) {
		    endRow = -1;
		    endCol = -1;
		    if (isLastSelectable()) {
			control.applyNoteColorThree();
		    } else {
			control.requestNextPage();
		    }
		} else {
		    endRow = pos[0];
		    endCol = pos[1];
		    notifyEndPage();
		    if (hasPreviousPage()) {
			control.requestNextPage();
		    }
		}
	    }

	}
    }

    @Override
    public final void applyMarks() {
	// Uses the same segment matching as hasMarkAt on the current page, but removes the highlight
	// of every match instead of stopping at the first.
	int i = currentRow;
	int j = currentCol;

	if (control.bookmarks == null)
	    return;
	else {
	    LineState linestate = collectPageInfo(i, j);
	    if (linestate == null)
		return;
	    for (int l = 0; l < control.bookmarks.items.size();) {
		Segment segment = (Segment) control.bookmarks.items.get(l);
		if (control.fileType != 2
			&& segment.chapterId != linestate.start) {
		} else if (segment.segmentId >= 0) {
		    for (int i1 = 0; i1 < linestate.items.size(); i1++) {
			if (segment.segmentId == ((Integer) linestate.items
				.get(i1)).intValue()) {
			    ReaderControl.getInstance().removeHighlight(segment);
			}
		    }

		} else if (-2 == segment.segmentId && segment.charIndex == 0) {
		    Marker marker = findLineByPosition(linestate.start);

		    if (marker != null && marker.depth == 0) {
			if (marker.isEvenType()) {
			    segment.segmentId = 0;
			    ReaderControl.getInstance().callback.setBookmarkStyle(
				    segment.markId, segment.segmentId);
			    for (int j1 = 0; j1 < linestate.items.size(); j1++) {
				if (segment.segmentId == ((Integer) linestate.items
					.get(j1)).intValue()) {
				    ReaderControl.getInstance().removeHighlight(
					    segment);
				}
			    }

			} else {
			    segment.segmentId = -1;
			    ReaderControl.getInstance().callback.setBookmarkStyle(
				    segment.markId, segment.segmentId);
			    if (segment.charIndex >= linestate.lastBreak
				    && segment.charIndex < linestate.end) {
				ReaderControl.getInstance().removeHighlight(
					segment);
			    }
			}
		    }
		} else if (segment.charIndex >= linestate.lastBreak
			&& segment.charIndex < linestate.end) {
		    ReaderControl.getInstance().removeHighlight(segment);
		}
		l++;
	    }

	}
    }

    @Override
    final float getCurrentOffset() {
	// Returns the progress at the end of the current page. If that is not positive, it returns
	// half the progress at the end of the next page.
	float f = getLineOffset(currentRow, currentCol);
	if (f > 0.0F)
	    return f;
	return getLineOffset(endRow, endCol) / 2.0F;
    }

    @Override
    final int getCurrentPosition() {
	// The current block is converted by format type: 3 asks UmdBook for a chapter index, 2 asks
	// TextBookParser2 for a page index, and others use the block's chapter. The casts rely on
	// formatType matching the parser class. It returns 0 when currentRow is past the rows.
	int i = 0;
	if (currentRow >= rows.size()) {
	    return i;
	}
	List layouts = (List) rows.get(currentRow);
	LayoutBlock layout = (LayoutBlock) layouts.get(currentCol);

	if (parser.formatType == 3) {
	    i = ((UmdBook) parser).findChapterIndex(layout.chapter, layout.start);
	} else if (parser.formatType == 2) {
	    i = ((TextBookParser2) parser).findPageIndex(layout.start);
	} else {
	    i = layout.chapter;
	}

	return i;
    }

    @Override
    final float getCurrentRatio() {
	// Returns -1 without a listener and 0 for a position past the rows. Otherwise it gives the
	// progress at the start of the current block.
	float f = -1F;
	float f1 = 0.0F;
	if (listener == null || rows == null) {
	    return f;
	}
	if (currentRow >= rows.size()) {
	    return f1;
	}
	List layouts = (List) this.rows.get(currentRow);
	if (currentCol >= layouts.size()) {
	    return f1;
	} else {
	    LayoutBlock layout = (LayoutBlock) layouts.get(currentCol);
	    return parser.getProgress(layout.chapter, layout.start);
	}
    }

    @Override
    final void showCurrentLine() {
	// When the current page already has a bookmark, only a note is shown.
	if (isReady()) {
	    ReaderControl.getInstance().setNoteColor(3000, 4);
	} else {
	    List layouts = (List) rows.get(currentRow);
	    LayoutBlock layout = (LayoutBlock) layouts.get(currentCol);
	    int j = layout.chapter;
	    int k = -1;
	    String s = null;
	    // Image blocks store their paragraph and the callback path. Text blocks store their text,
	    // joined with the next block's text when that block is text too.
	    if (!layout.isText()) {
		k = layout.paragraph;
		s = ReaderControl.getInstance().callback.getPath();
	    } else {
		s = layout.getText();
		if (currentCol + 1 < layouts.size()) {
		    LayoutBlock nextBlock = (LayoutBlock) layouts
			    .get(currentCol + 1);
		    if (nextBlock.isText()) {
			s = (new StringBuilder()).append(s)
				.append(nextBlock.getText()).toString();
		    }
		}
	    }
	    control.addHighlight(control.bookId, j, layout.start, s, getCurrentOffset(), k);
	    if (listener != null) {
		// The listener's next page view gets its corner shown once the new bookmark makes isReady
		// true.
		PageView2 pageview = listener.getNextPage();
		if (pageview != null && isReady()) {
		    pageview.setCornerVisible(true);
		    listener.setCurrentPage(pageview);
		    return;
		}
	    }
	}
    }

    @Override
    final void refreshButtons() {
	// The listener's getCurrentPage view gets the previous page's mark state, getPrevPage gets the
	// next page's and getNextPage gets the current page's. setCurrentPage then receives the
	// getNextPage view, even when it is null.
	if (listener != null) {
	    PageView2 pageview = listener.getCurrentPage();
	    if (pageview != null) {
		pageview.setCornerVisible(hasMarkAt(startRow, startCol));
	    }
	    PageView2 pageview1 = listener.getPrevPage();
	    if (pageview1 != null) {
		pageview1.setCornerVisible(hasMarkAt(endRow, endCol));
	    }
	    PageView2 pageview2 = listener.getNextPage();
	    if (pageview2 != null) {
		pageview2.setCornerVisible(hasMarkAt(currentRow, currentCol));
	    }
	    listener.setCurrentPage(pageview2);
	}
    }

    @Override
    final void onPause() {
    }

    @Override
    final void showCurrentText() {
	// Saves a highlight for the current block, built the same way as in showCurrentLine but
	// through saveHighlight. There is no bookmark check, and it only guards currentRow.
	if (currentRow < 0 || currentRow >= rows.size()) {
	    return;
	}
	List layouts = (List) rows.get(currentRow);
	LayoutBlock layout = (LayoutBlock) layouts.get(currentCol);
	int j = layout.chapter;
	int k = -1;
	String s = null;
	if (!layout.isText()) {
	    k = layout.paragraph;
	    s = ReaderControl.getInstance().callback.getPath();
	} else {
	    s = layout.getText();
	    if (currentCol + 1 < layouts.size()) {
		LayoutBlock nextBlock = (LayoutBlock) layouts
			.get(currentCol + 1);
		if (nextBlock.isText()) {
		    s = (new StringBuilder()).append(s)
			    .append(nextBlock.getText()).toString();
		}
	    }
	}
	control.saveHighlight(control.bookId, j, layout.start, s, getCurrentOffset(), k);
    }

    @Override
    final void clearLineCache() {
	// Drops the marks of every laid-out block.
	Iterator iterator = rows.iterator();
	while (iterator.hasNext()) {
	    List<LayoutBlock> layouts = (List) iterator.next();
	    Iterator iterator1 = layouts.iterator();
	    while (iterator1.hasNext()) {
		LayoutBlock layout = (LayoutBlock) iterator1.next();
		layout.marks = null;
	    }
	}

    }

    @Override
    public final boolean isReady() {
	// True when a bookmark falls on the current page.
	return hasMarkAt(currentRow, currentCol);
    }

}
