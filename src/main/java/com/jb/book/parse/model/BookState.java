package com.jb.book.parse.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public final class BookState implements Serializable {
	public List bookmarks = new LinkedList();
	public int pageIndex;
	public int chapterIndex;
	/**
	 * -1 means no offset has been recorded.
	 */
	private int startOffset = -1;
	private int endOffset = -1;
}
