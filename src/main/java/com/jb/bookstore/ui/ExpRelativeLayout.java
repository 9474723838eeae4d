/*
 * A RelativeLayout that forwards every result and image callback to the BookstoreListView given at
 * construction.
 */
package com.jb.bookstore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpRelativeLayout extends RelativeLayout implements ResultListener {
    private BookstoreListView delegate;

    public ExpRelativeLayout( Context context , BookstoreListView delegate ) {
        super(context);
        this.delegate = delegate;
    }
    /**
     * This constructor sets no delegate, so the callbacks below need an instance built with the
     * BookstoreListView constructor.
     */
    public ExpRelativeLayout( Context context, AttributeSet set ) {
        super(context,set);
    }
	@Override
	public final void onEvent(Object result, byte type) {
		delegate.onEvent(result, type);
	}

	@Override
	public final void onImageLoaded(String url, byte[] data) {
		delegate.onImageLoaded(url, data);
	}

}
