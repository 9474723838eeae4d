/*
 * Base for the reader's page managers, holding the controller, parser and markers list that
 * subclasses share and declaring the paging, marking and layout hooks they implement. syncLayout
 * rebuilds a PageLayout from a PageScroller's flat item list by grouping items into per-chapter
 * rows. It then sets the current, start and end positions and tells ReaderControl the cache is
 * ready. findLineForMarker maps a marker to a line index within one list of lines. The selection
 * checks compare a marker with the first or last held marker through the parser.
 */
package com.jb.book.layout;

import android.os.Message;

import com.jb.book.config.Settings2;
import com.jb.book.parse.BookParser;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Segment;

import java.util.LinkedList;
import java.util.List;

public abstract class PageManager {

	boolean active = false;
	
	int type;
	ReaderControl control = null;
	BookParser parser;
	
	/**
	 * Held markers in order; the selection checks read only the first and last entries.
	 */
	List markers = new LinkedList();
	
	static void syncLayout(PageScroller scroller, PageLayout layout) {
		// Everything is reset first, so an empty scroller leaves the layout empty, with every
		// position at -1 and no cache notice.
		layout.markers.clear();
		layout.rows.clear();
		layout.currentRow = -1;
		layout.currentCol = -1;	
		layout.startRow = -1;
		layout.startCol = -1;
		layout.endRow = -1;
		layout.endCol = -1;
					
		if (scroller.items.size() > 0) {
			layout.parser = scroller.parser;
			// Assigns the scroller's list itself, so both managers share it from here on.
			layout.markers = scroller.markers;
						
			List chapter = new LinkedList();
			int lastChapter = ((LayoutBlock)scroller.items.get(0)).chapter;
			
			for (int i=0; i<scroller.items.size(); ++i) {
				LayoutBlock line = (LayoutBlock)scroller.items.get(i);
				
				if (3 == line.kind) {
					line.restoreImage();
				}

				// A chapter change closes the open row list; for example, chapters 1,1,2 give rows
				// [a,b] and [c].
				if (line.chapter != lastChapter) {
					layout.rows.add(chapter);
					chapter = new LinkedList();
					chapter.add(line);
					lastChapter = line.chapter;	
				} else {
					chapter.add(line);
				}
				
				// The current row is rows.size() because the open chapter list is not yet added;
				// with current index 2 above, this gives row 1, col 0.
				if (i == scroller.getCurrentIndex()) {
					layout.currentRow = layout.rows.size();
					layout.currentCol = chapter.size()-1;
				}
			}

			// The last chapter list is added after the loop, since no later change closes it.
			layout.rows.add(chapter);
			
			int[] location = layout.locate(layout.currentRow, layout.currentCol);
			if (location != null) {
				layout.startRow = location[0];
				layout.startCol = location[1];
			}
			
			location = layout.locateAfter(layout.currentRow, layout.currentCol);
			if (location != null) {
				layout.endRow = location[0];
				layout.endCol = location[1];
			}

			ReaderControl.getInstance().notifyCacheReady();
		}
	}
	
	/**
	 * Returns 0 when nothing matches; lines must be non-empty on the offset path.
	 */
	static int findLineForMarker(List lines, Marker marker) {
		int resultIndex = 0;
		// Even-type markers match by paragraph, taking depth as the paragraph number and returning
		// the first matching line.
		if (marker.isEvenType()) {
			int paragraph = marker.depth;
			int i=0;
			for (;i<lines.size(); i++) {
				if ( ((LayoutBlock)lines.get(i)).paragraph == paragraph) {
					return i;
				}
			}
		} else {
			// Otherwise the position is column plus row; for example, lines [0,10) and [10,20) map
			// offset 15 to 1, while offset 20 takes the page walk.
			int offset = marker.column+marker.row;
			if (offset>=((LayoutBlock)lines.get(lines.size()-1)).end) {
				// offset lies past the last line: walk the pages, keeping the start of the previous page
				float sumHeight=0;
				for (int i=lines.size()-1, j=0, k=0; k<lines.size(); k++) {
					LayoutBlock line = (LayoutBlock)lines.get(k);
					// On overflow, resultIndex takes the start of the page just closed and a new
					// page starts at k.
					if (sumHeight + line.lineWidth > TextLayout.getInstance().pageHeight) {
						if (i>=j && i<k) {
							resultIndex = j;
							break;
						}
						sumHeight=0;
						resultIndex = j;
						j=k;
					} else {
						sumHeight+=line.lineWidth+Settings2.lineSpacing;
					}
				}
			} else {
				for (int i=0; i<lines.size(); i++) {
					LayoutBlock line = (LayoutBlock)lines.get(i);
					if (offset>=line.start && offset<line.end) {
						// range
						return i;
					} else if (offset<=line.start) {
						return i;
					}
				}
			}
		}	
		
		return resultIndex;
	}
	
	abstract boolean accept(Marker marker);
	abstract void onMarkChanged(Segment seg);
	abstract void appendMarker(Marker marker);
	abstract void applyMarks();

	abstract boolean hasNextPage();
	abstract boolean hasPreviousPage();
	abstract void goNextPage();
	abstract void goPreviousPage();
	public abstract boolean isReady();
	abstract float getCurrentRatio();
	abstract float getCurrentOffset();
	
	abstract void handleBitmessage(Message msg);
	abstract void showCurrentLine();
	abstract void onPause();
	abstract void refreshButtons();
	abstract void reflow();
	abstract void showCurrentText();
	abstract void prependMarker(Marker marker);

	abstract void clearLineCache();
	abstract int getCurrentPosition();
	
	abstract void reset();
	abstract void setFontName(int fontIndex, String fontName);
	abstract void setPosition(int currentPage, int currentRow);

	abstract void setSize(int size);
	
	/**
	 * The marker must belong to the open book (its start is the book id) and follow the last
	 * held marker. An empty list accepts any marker.
	 */
	final synchronized boolean isSelectable(Marker marker) {
		if (marker==null || marker.start!=control.bookId) {
			return false;
		}
		return markers.size()<=0 || parser.isAdjacent((Marker)markers.get(markers.size()-1), marker);
	}
	
	final synchronized boolean isSelected(Marker marker) {
		if (marker==null || marker.start!=control.bookId) {
			return false;
		}
		return markers.size()<=0 || parser.isAdjacent(marker, (Marker)markers.get(0));
	}
	
	/**
	 * An empty list counts as selected; otherwise the parser judges the first marker.
	 */
	final boolean isFirstSelected() {
		if (markers.size()<=0) {
			return true;
		} else {
			Marker marker = (Marker)markers.get(0);
			return marker!=null && parser.isSelected(marker);
		}
	}
	
	/**
	 * An empty list counts as selectable; otherwise the parser judges the last marker.
	 */
	final boolean isLastSelectable() {
		if (markers.size()<=0) {
			return true;
		} else {
			Marker marker = (Marker)markers.get(markers.size()-1);
			return marker!=null && parser.isSelectable(marker);
		}
	}
	
	/**
	 * Only the controller is set; parser stays null here, though the selection checks use it once
	 * markers is non-empty.
	 */
	public PageManager(ReaderControl control) {
		this.control = control;
	}
}
