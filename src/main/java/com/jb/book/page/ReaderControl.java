/*
 * Callbacks for a reader showing, hiding, loading a page and moving pages.
 */
package com.jb.book.page;

public interface ReaderControl {
	void onShow();
	void onPageLoaded(PageState pageState);
	void onHide();
	void onPageUp();
	void onPageDown();
	boolean isVisible();
}
