/*
 * Callbacks for a parse: one at start, one carrying the result list.
 */
package com.jb.book.parse;

import java.util.List;

public interface ParseListener {
	public void onStart() ;
	public void onResult(List result);
}
