/*
 * Caches a book row's child views so a recycled row can be refilled without looking each one up
 * again.
 */
package com.jb.ui.page.bookManager;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class BookListHolder {
	ImageView cover;
	TextView name;
	TextView progress;
	TextView time;
	CheckBox checkBox;
}
