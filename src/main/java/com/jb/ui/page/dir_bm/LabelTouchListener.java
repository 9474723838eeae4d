/*
 * Touch handler for a remark's label row, fixed to type 1: releasing it opens a RemarkDialog, and
 * pressing it gives no highlight.
 */
package com.jb.ui.page.dir_bm;

import android.widget.RelativeLayout;

final class LabelTouchListener extends ItemTouchListener {
	private ListContentAdapter contentAdapter;

	LabelTouchListener(ListContentAdapter mlistcontentadapter, MListAdapter mlistadapter, int i, RelativeLayout relativelayout) {
		super(mlistadapter, i, 1, relativelayout);
		contentAdapter = mlistcontentadapter;
	}
}
