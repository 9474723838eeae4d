/*
 * Declares a single no-argument refresh call that implementers perform on request.
 */
package com.jb.book.page;

public interface Refreshable {
	public void refresh();
}
