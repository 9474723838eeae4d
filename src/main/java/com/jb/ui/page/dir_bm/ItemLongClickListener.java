/*
 * Long-press handler for a list row that opens a Delete / Clear / Cancel menu for that row.
 */
package com.jb.ui.page.dir_bm;

import android.app.AlertDialog;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	private int position;
	final MListAdapter owner;

	ItemLongClickListener(MListAdapter mlistadapter, int i) {
		owner = mlistadapter;
		position = i;
	}

	public boolean onLongClick(View view) {
		// Recording the row in owner.selected is what lets MenuClickListener know which remark to
		// delete.
		owner.selected = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setAdapter(new MenuAdapter(owner), new MenuClickListener(this));
		// Storing the dialog on the adapter lets ItemTouchListener see that it is showing and skip
		// its tap action when the finger lifts.
		owner.dialog = builder.create();
		owner.dialog.show();
		// Returning true consumes the long press.
		return true;
	}
}
