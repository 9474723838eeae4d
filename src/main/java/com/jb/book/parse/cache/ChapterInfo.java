/*
 * Serializable per-chapter record; the constructor sets only index and length, leaving
 * elementCount at 0 and title and links null until they are filled in.
 */
package com.jb.book.parse.cache;

import java.util.List;

/**
 * One chapter of an FB2 book: its index, text length, element count, title and the images it
 * links (CacheIndexEntry per image element).
 */
public final class ChapterInfo implements CacheOwner {
	public int index;
	public int length;
	public int elementCount;
	public String title;
	public List links;

	public ChapterInfo(int index, int length) {
		this.index = index;
		this.length = length;
	}
}
