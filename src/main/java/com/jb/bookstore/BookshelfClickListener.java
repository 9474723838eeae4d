package com.jb.bookstore;

import android.view.View;

import com.jb.gobook.R;

final class BookshelfClickListener implements View.OnClickListener {
	private Bookstore owner;

	BookshelfClickListener(Bookstore bookstore) {
		this.owner = bookstore;
	}

	public final void onClick(View v) {
		// Finishes only for the bookshelf view, even if the listener is attached to other views.
		if (R.id.bookself == v.getId()) {
			this.owner.finish();
		}
	}
}
