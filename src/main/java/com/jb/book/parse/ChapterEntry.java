/*
 * Serializable record of one EPUB chapter that sorts by playOrder, so a sorted list follows
 * reading order.
 */
package com.jb.book.parse;

import java.io.Serializable;

/**
 * One chapter of an EPUB book: a spine document or a navigation point, ordered by playOrder.
 */
final class ChapterEntry implements Serializable, Comparable {
	String href;
	String title;
	String id;
	int playOrder;
	boolean fromNav;
	int length; // size of the chapter document in the zip
	int textLength;
	int markerCount = -1; // -1 until the chapter has been loaded

	@Override
	public int compareTo(Object another) {
		// The result is negative when this entry comes first; entries with equal playOrder compare
		// as equal.
		return playOrder - ((ChapterEntry) another).playOrder;
	}
}
