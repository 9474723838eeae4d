/*
 * Opens the Bookstore activity when the title's searchButton is tapped, adding the extra pagetag =
 * "bookstore" to the intent.
 */
package com.jb.ui.page;

import android.content.Intent;
import android.view.View;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.GOBook;

final class BookstoreClickListener implements View.OnClickListener {

	private Title title;

	BookstoreClickListener(Title title) {
		this.title = title;
	}

	@Override
	public final void onClick(View v) {
		Intent localIntent = new Intent(GOBook.getInstance(), Bookstore.class);
		localIntent.putExtra("pagetag", "bookstore");
		GOBook.getInstance().startActivity(localIntent);
	}

}
