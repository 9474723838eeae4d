/*
 * Supplies page content, progress and text ranges to a reader, and steps pages either way.
 */
package com.jb.book.page;

import com.jb.book.layout.LayoutBlock;

public interface ReaderCallback {
	void setPageContent(LayoutBlock layout, int pageIndex);
	float getProgress(int itemIndex);
	String getTextAt(int startIndex, int endIndex);
	void nextPage();
	void prevPage();
}
