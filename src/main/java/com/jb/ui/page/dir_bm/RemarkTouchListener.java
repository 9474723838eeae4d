/*
 * Touch handler for a remark's text row, fixed to type 0: it highlights on press and seeks the
 * reader on release.
 */
package com.jb.ui.page.dir_bm;

import android.widget.RelativeLayout;

final class RemarkTouchListener extends ItemTouchListener {
	private ListContentAdapter contentAdapter;

	RemarkTouchListener(ListContentAdapter mlistcontentadapter, MListAdapter mlistadapter, int i, RelativeLayout relativelayout) {
		super(mlistadapter, i, 0, relativelayout);
		contentAdapter = mlistcontentadapter;
	}
}
