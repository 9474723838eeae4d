/*
 * Caches a row's child views in the row's tag so recycled rows skip the lookups; position holds
 * the item's slot, not the list index.
 */
package com.jb.bookstore.download;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ViewHolder {
	int position;
	ImageView icon;
	TextView name;
	ProgressBar progress;
	TextView size;
	Button deleteButton;
}
