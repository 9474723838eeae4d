/*
 * Caches the cover, title, author and icon views of one book row.
 */
package com.jb.bookstore.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class BookItemViewHolder {
	ImageView coverView;

	TextView titleView;

	TextView authorView;

	ImageView[] iconViews;
	
	public BookItemViewHolder() {
	}
}
