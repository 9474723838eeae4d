/*
 * Holds reading state for an open book and picks the page manager matching Settings2.scrollLimit.
 */
package com.jb.book.layout;

import com.jb.book.config.Settings2;

public class ReaderController {
	float progress = -1f;
	PageManager manager = null;
	int markIndex = -1;
	int itemIndex = -1;
	int lineIndex = -1;
	
	String key;
	int fileType;
	
	public int bookId = -2;
	
	// manager type 1 is a PageLayout, type 2 a PageScroller
	public final void updateManager(ReaderControl controller) {
		// Limits 0 and 2 both select a PageLayout, a manager is rebuilt only when its type
		// differs, and any other value leaves the current one, possibly null, in place.
		switch (Settings2.scrollLimit) {
		case 0:
			if (manager==null || manager.type!=1) {
				manager = new PageLayout(controller);
			}
			break;
		case 1:
			if (manager==null || manager.type!=2) {
				manager = new PageScroller(controller);
			}
			break;
		case 2:
			if (manager==null || manager.type!=1) {
				manager = new PageLayout(controller);
			}
			break;
		default:
			break;
		}
	}
}
