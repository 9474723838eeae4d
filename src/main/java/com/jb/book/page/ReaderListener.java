/*
 * Two callbacks, one for a page moving up and one for down.
 */
package com.jb.book.page;

public interface ReaderListener {
	
	void onPageUp();

	void onPageDown();
}
