/*
 * Mutable rectangle edges plus an index that starts at -1.
 */
package com.jb.book.page;

public final class PageRect {

	public int top, bottom, left, right, index = -1;

}
