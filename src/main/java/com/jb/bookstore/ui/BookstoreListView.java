/*
 * A ListView for the bookstore home list that is also a ResultListener. bindAdapter attaches a
 * BookstoreAdapter and keeps it in adapter, which both callbacks use, so bindAdapter must run
 * before any event arrives. onEvent passes a new store list to adapter.refreshItems, or shows a
 * notice or a confirmation for a store URL. onImageLoaded turns downloaded bytes into covers for
 * matching rows.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

import java.util.ArrayList;

/**
 * Booststore主页面ListView
 * 
 */
public final class BookstoreListView extends ListView implements ResultListener
{
	public BookstoreAdapter adapter;
	/**
	 * Holds the URL from the latest type 3 or 4 event. It is set before the dialogs are built, and
	 * their listeners receive this view.
	 */
	String currentUrl;
	private boolean interceptTouches=true;
	public BookstoreListView(Context context)
	{
		super(context);
	}
	
	/**
	 * 设置Adapter为BookStoreList的mAdapter.
	 * 
	 * @param adapter
	 *            BookstoreList的mAdapter
	 */
	public final void bindAdapter(BookstoreAdapter adapter)
	{
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	@Override
	public final void onEvent(Object data, byte eventType)
	{
		if (data != null)
		{
			// Event type 1 with an ArrayList replaces the locked rows through refreshItems.
			if (data instanceof ArrayList && eventType == 1)
			{
				adapter.refreshItems((ArrayList) data);
			}
			// Types 3 and 4 carry a URL string. The URL of a locked row gets a cannot-open notice,
			// and any other URL gets a confirmation with the delete message.
			if (data instanceof String && eventType == 3
					|| data instanceof String && eventType == 4)
			{
				currentUrl=(String)data;
				Resources r = Bookstore.getInstance().getResources();
				if (adapter.isLocalItem(currentUrl))
				{
					// The two types differ only in the OK listener: type 4 uses
					// CategoryDialogCloseListener and type 3 uses CategoryDialogCancelListener.
					if (eventType == 4)
					{
						new AlertDialog.Builder(Bookstore.getInstance())
										.setTitle(r.getString(R.string.bookstore_homepage_dialog_tip))
										.setMessage(r.getString(R.string.bookstore_cannot_open_url))
										.setPositiveButton(
												r.getString(R.string.bookstore_homepage_dialog_ok),
												new CategoryDialogCloseListener(this)).show();
					}
					else if (eventType == 3)
					{
						new AlertDialog.Builder(Bookstore.getInstance())
										.setTitle(r.getString(R.string.bookstore_homepage_dialog_tip))
										.setMessage(r.getString(R.string.bookstore_cannot_open_url))
										.setPositiveButton(
												r.getString(R.string.bookstore_homepage_dialog_ok),
												new CategoryDialogCancelListener(this)).show();
					}
				}
				else
				{
					// A URL that matches no row also lands here, because isLocalItem returns false
					// for it.
					new AlertDialog.Builder(
							Bookstore.getInstance())
							.setTitle(r.getString(R.string.bookstore_homepage_dialog_tip))
							.setMessage(r.getString(R.string.bookstore_homepage_dialog_delete_msg))
							.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok),new CategoryDialogConfirmListener(this))
							.setNegativeButton(r.getString(R.string.bookstore_homepage_dialog_cancel),new CategoryDialogShowListener(this)).show();
				}
				
			}
		}
	}

	@Override
	public final void onImageLoaded(String url, byte[] data)
	{
		// The bytes are decoded once. Null data, or bytes BitmapFactory can't decode, leave b
		// null, so no cover changes but the list is still refreshed.
		Bitmap b = null;
		if (data != null)
			b = BitmapFactory.decodeByteArray(data, 0, data.length);
		for (int i = 0; i < adapter.items.size(); i++)
		{
			BookInfo item = (BookInfo) adapter.items.get(i);
			// Rows are matched on description, which holds the icon value set by loadItems or
			// refreshItems, and every matching row gets the same bitmap.
			if ((item.description != null && item.description.equals(url)) && b != null)
			{
				item.cover = b;
				adapter.notifyDataSetChanged();
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
        // When interceptTouches is false, touches are never intercepted and go to the child views.
        if (!interceptTouches)
            return false;
        return super.onInterceptTouchEvent(event);
    }
}
