/*
 * Contract for laying out text across three page views and tracking which one is current, next and
 * previous. It also adds or removes views and has a recycle call.
 */
package com.jb.book.page;

import android.graphics.Rect;
import android.graphics.Typeface;

public interface PageRenderer {

	void layoutPage(int width, int height, Rect textRect, int lineHeight, int size,
			Typeface typeface, PageView2 pageView1, PageView2 pageView2, PageView2 pageView3);

	void setText(int position, String chapter);

	void addPage(PageView2 pageView);

	void removePage(PageView2 pageView);

	PageView2 getCurrentPage();

	void setCurrentPage(PageView2 pageView);

	PageView2 getNextPage();

	PageView2 getPrevPage();

	void recycle();
}
