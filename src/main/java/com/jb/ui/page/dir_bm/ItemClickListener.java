/*
 * Handles taps on rows of the catalog and bookmark lists by moving the reader. In mode 0 the
 * tapped row index is passed straight to seekPage. In any other mode the row is looked up in the
 * adapter's bookmarks, and the reader seeks to that Segment.
 */
package com.jb.ui.page.dir_bm;

import android.view.View;
import android.widget.AdapterView;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Segment;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	private MListAdapter list;

	ItemClickListener(MListAdapter mlistadapter) {
		list = mlistadapter;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		if (list.mode == 0) {
			ReaderControl.getInstance().seekPage(i);
		} else if (list.bookmarks != null && i < list.bookmarks.size()) {
			Segment segment = (Segment) list.bookmarks.get(i);
			// For bookmarks, chapterId, charIndex and segmentId carry the seek target.
			ReaderControl.getInstance().seekChapter(segment.chapterId, segment.charIndex, segment.segmentId);
		}
	}

}
