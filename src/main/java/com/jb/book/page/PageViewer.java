/*
 * Contract for drawing a page at an offset with an annotator, plus release and animation checks.
 */
package com.jb.book.page;

import android.view.View;

public interface PageViewer {
	void onRelease();
	void drawPage(int left, int top, Annotator annotator, View view, boolean clear);
	boolean isAnimating();	
}
