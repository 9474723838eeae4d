/*
 * Click listener for a list row that flips the check box it was built with.
 */
package com.jb.gobook;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap anywhere on the row toggles the row's check box.
 */
final class CheckBoxClickListener implements View.OnClickListener {

	private GOBook book;
	private final CheckBox checkBox;

	CheckBoxClickListener(final GOBook gobook, final CheckBox checkBox) {
		super();
		this.book = gobook;
		this.checkBox = checkBox;
	}

	public final void onClick(final View v) {
		// The clicked view is ignored; each tap inverts the current checked state, so two taps
		// restore it.
		this.checkBox.setChecked(!this.checkBox.isChecked());
	}
}
