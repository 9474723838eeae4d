/*
 * Two callbacks that ask to move to the previous or next page.
 */
package com.jb.book.page;

public interface PageListener {
	void onPrevPage();
	void onNextPage();
}
