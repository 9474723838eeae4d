/*
 * Shows a document's pages in a horizontally scrolling gallery backed by a decode service and an
 * array of weak page references supplied through bind. Thumbnail sizes are derived from the view
 * height at every layout, and the adapter is told to rebuild its items whenever that happens.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

import org.lanreren.core.DocumentView;
import org.lanreren.core.DecodeService;

public class PageThumbnailGallery extends Gallery {
	int innerHeight;

	int thumbHeight;

	ThumbnailAdapter adapter;

	DecodeService pageSource;
	WeakReference[] pageRefs = null;

	Context context = null;

	private int viewHeight;

	private int padding = 0;

	Handler handler = new ThumbnailHandler(this);

	public PageThumbnailGallery(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;

		// With this off, selection callbacks arrive only after a fling settles, not for every page
		// passed.
		setCallbackDuringFling(false);
	}

	/**
	 * Must run before any thumbnails appear, since it installs the adapter; the gallery then
	 * starts on the document's current page.
	 */
	public final void bind(DocumentView documentPages, DecodeService pm, WeakReference[] references) {
		pageSource = pm;
		pageRefs = references;

		adapter = new ThumbnailAdapter(this);
		setAdapter(adapter);
		setSelection(documentPages.getCurrentPage());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		viewHeight = getHeight();

		// For example, a height of 200 gives padding 10, an inner height of 180 and a thumbnail
		// height of 135.
		padding = viewHeight / 20;
		innerHeight = viewHeight - padding * 2;
		
		thumbHeight = innerHeight * 3 / 4;
		
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Reports every touch as handled whatever Gallery returned, so the whole gesture stays
		// with this view.
		return true;
	}

}
