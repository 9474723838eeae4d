/*
 * Long-click handler for a remark's text button that reuses the inherited menu for its position.
 */
package com.jb.ui.page.dir_bm;

final class RemarkLongClickListener extends ItemLongClickListener {
	private ListContentAdapter contentAdapter;

	RemarkLongClickListener(ListContentAdapter mlistcontentadapter, MListAdapter mlistadapter, int i) {
		super(mlistadapter, i);
		contentAdapter = mlistcontentadapter;
	}
}
