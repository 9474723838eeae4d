package com.jb.bookstore;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Selects the download tab: it resets the source button, highlights the download button and shows
 * the download manager, creating it on the first click.
 */
final class DownloadClickListener implements View.OnClickListener {
	private Bookstore owner;
	private final Drawable sourceNormalDrawable;
	private final Drawable downloadSelectedDrawable;

	DownloadClickListener(Bookstore bookstore, Drawable drawable, Drawable drawable1) {
		this.owner = bookstore;
		this.sourceNormalDrawable = drawable;
		this.downloadSelectedDrawable = drawable1;
	}

	public final void onClick(View v) {
		this.owner.sourceButton.setBackgroundDrawable(this.sourceNormalDrawable);
		this.owner.downloadButton.setBackgroundDrawable(this.downloadSelectedDrawable);
		this.owner.showDownloadManager();
	}
}
