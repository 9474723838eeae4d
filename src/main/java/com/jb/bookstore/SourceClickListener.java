package com.jb.bookstore;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Selects the source tab: it highlights its own button, resets the download button and shows the
 * source frame.
 */
final class SourceClickListener implements View.OnClickListener {
	private Bookstore owner;
	private final Drawable sourceSelectedDrawable;
	private final Drawable downloadNormalDrawable;

	SourceClickListener(Bookstore bookstore, Drawable drawable, Drawable drawable1) {
		this.owner = bookstore;
		this.sourceSelectedDrawable = drawable;
		this.downloadNormalDrawable = drawable1;
	}

	public final void onClick(View v) {
		this.owner.sourceButton.setBackgroundDrawable(this.sourceSelectedDrawable);
		this.owner.downloadButton.setBackgroundDrawable(this.downloadNormalDrawable);
		this.owner.showBookSource();
	}
}
