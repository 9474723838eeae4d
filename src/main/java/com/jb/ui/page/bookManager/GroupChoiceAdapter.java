/*
 * Supplies the single-choice rows of a GroupChoiceDialog. Each row shows one entry of
 * dialog.groups next to a radio button, and the button is checked only when the row index equals
 * dialog.selectedIndex.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jb.gobook.R;

/**
 * 分组选择对话框适配器
 */
final class GroupChoiceAdapter extends BaseAdapter {

	private GroupChoiceDialog dialog;

	GroupChoiceAdapter(GroupChoiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		return dialog.groups.size();
	}

	@Override
	public final Object getItem(int i) {
		return dialog.groups.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) dialog.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_list_tip, null, false);
		}
		TextView titleText = (TextView) view.findViewById(R.id.encodeName);
		RadioButton radioButton = (RadioButton) view
				.findViewById(R.id.radioButton);
		// Both states are set because a recycled view may still hold the previous row's radio
		// state.
		if (dialog.selectedIndex == i) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		// groups is a raw list, so each entry must be a CharSequence or this cast throws.
		titleText.setText((CharSequence) dialog.groups.get(i));
		return view;
	}
}
