/*
 * Contract for paging through laid-out text: render pages into given views with size, font and
 * state, then move, query, refresh or clear them.
 */
package com.jb.book.page;

import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.List;

public interface PageController {
	void setPageIndex(int index);
	void renderPages(int width, int height, Rect textRect, int lineHeight, int padding,
			Typeface typeface, List pageViews, int state);
	void refresh();
	int getPageCount();
	int getPageIndex();
	void nextPage();
	void prevPage();
	void clearPages();
}
