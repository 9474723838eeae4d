/*
 * Builds the three rows of the long-press menu: the Delete, Clear and Cancel strings from the
 * adapter's context. The row order must match the indices MenuClickListener switches on (0, 1, 2).
 */
package com.jb.ui.page.dir_bm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.gobook.R;

final class MenuAdapter extends BaseAdapter {
	private String items[];
	private MListAdapter list;

	MenuAdapter(MListAdapter mlistadapter) {
		list = mlistadapter;
		items = (new String[] { mlistadapter.context.getString(R.string.contextmenu_delete),
				mlistadapter.context.getString(R.string.contextmenu_clear), mlistadapter.context.getString(R.string.cancel) });
	}

	public final int getCount() {
		return items.length;
	}

	public final Object getItem(int i) {
		return items[i];
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	/**
	 * convertView is ignored, and each call builds a fresh TextView. The height is 90 pixels,
	 * gravity 16 is Gravity.CENTER_VERTICAL, and the text is opaque black, 20sp, with 10px of left
	 * padding.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		TextView textview = new TextView(list.context);
		textview.setHeight(90);
		textview.setGravity(16);
		textview.setTextColor(0xff000000);
		textview.setPadding(10, 0, 0, 0);
		textview.setTextSize(20F);
		textview.setText(items[i]);
		return textview;
	}
}
