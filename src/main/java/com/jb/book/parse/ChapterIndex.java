package com.jb.book.parse;

import com.jb.book.parse.cache.ChapterInfo;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Book chapter information class. This class include chapter information
 */
public final class ChapterIndex implements Serializable {
	/**
	 * Sum of all chapter lengths, added to by the parser as each chapter is finished.
	 */
	int totalLength;
	
	public LinkedList chapters = null;

	/**
	 * The list is created on first use, so chapters stays null until a chapter is added.
	 */
	public final void addChapter(ChapterInfo nChap) {
		if (chapters == null) {
			chapters = new LinkedList();
		}
		chapters.add(nChap);
	}
}
