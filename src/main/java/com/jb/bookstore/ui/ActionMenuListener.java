/*
 * Handles a choice from the long-press action menu that BookstoreAdapter.onItemLongClick opens,
 * and acts on the row at adapter.selectedIndex. Choosing edit opens a dialog prefilled with the
 * store's title and URL, whose OK button goes to InputDialogListener. Choosing delete opens a
 * confirmation whose OK button goes to DeleteConfirmListener. Both listeners get this object and
 * reach the adapter through its adapter field. Rows whose selected flag is true only get a notice
 * that they can't be edited or deleted.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

/**
 * 监听列表项长按菜单“编辑/删除”的动作.
 * 
 */
final class ActionMenuListener implements DialogInterface.OnClickListener
{
	/**
	 * 书店适配器
	 */
	final BookstoreAdapter adapter;

	/**
	 * 构造函数
	 * 
	 * @param adapter
	 */
	ActionMenuListener(BookstoreAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The tapped entry is found by reading index which from the same R.array.action array the
		// menu was built from. Its text is then matched against the edit and delete strings, so a
		// label that matches neither does nothing.
		Resources r = Bookstore.getInstance().getResources();
		String item = Bookstore.getInstance().getResources().getStringArray(
				R.array.action)[which];
		if (item.equals(r
				.getString(R.string.bookstore_homepage_dialog_edit)))
		{
			// 初始化
			BookInfo bookinfo = (BookInfo) adapter.items
					.get(adapter.selectedIndex);
			// The edit dialog reuses the add-store layout. The name box is filled from title and
			// the URL box from author, which is the field addItem and updateSelected use for the
			// store URL.
			View view = adapter.inflater.inflate(
					R.layout.ggbookstore_addstore_dialog, null);
			final EditText input1 = (EditText) view
					.findViewById(R.id.bookStoreName);
			final EditText input2 = (EditText) view
					.findViewById(R.id.bookStoreUrl);
			input1.setText(bookinfo.title);
			input2.setText(bookinfo.author);
			input1.setInputType(32768);
			input2.setInputType(32768);

			// 显示对话框
			if (((BookInfo) adapter.items
					.get(adapter.selectedIndex)).selected)
			{
				// This repeats the adapter's locked check: a row with selected set gets only a
				// notice with a plain OK button and no listener.
				new AlertDialog.Builder(
						Bookstore.getInstance())
						.setTitle(
								r
										.getString(R.string.bookstore_homepage_dialog_tip))
						.setMessage(
								r
										.getString(R.string.bookstore_homepage_dialog_dataunmodifu_msg))
						.setPositiveButton(
								r
										.getString(R.string.bookstore_homepage_dialog_ok),
								null).show();
			} else
			{
				// OK hands both input boxes to InputDialogListener, and Cancel goes to
				// ShelfDialogShowListener.
				new AlertDialog.Builder(
						Bookstore.getInstance())
						.setTitle(
								r
										.getString(R.string.bookstore_homepage_dialog_editbookstore_msg))
						.setView(view)
						.setPositiveButton(
								r
										.getString(R.string.bookstore_homepage_dialog_ok),
								new InputDialogListener(this, input1,
										input2))
						.setNegativeButton(
								r
										.getString(R.string.bookstore_homepage_dialog_cancel),
								new ShelfDialogShowListener(this)).show();
			}
		} else if (item.equals(r
				.getString(R.string.bookstore_homepage_dialog_delete)))
		{
			if (((BookInfo) adapter.items
					.get(adapter.selectedIndex)).selected)
			{
				new AlertDialog.Builder(
						Bookstore.getInstance())
						.setTitle(
								r
										.getString(R.string.bookstore_homepage_dialog_tip))
						.setMessage(
								r
										.getString(R.string.bookstore_homepage_dialog_dataundelete_msg))
						.setPositiveButton(
								r
										.getString(R.string.bookstore_homepage_dialog_ok),
								null).show();
			} else
			{
				// OK runs DeleteConfirmListener, which removes the row at selectedIndex, and
				// Cancel goes to HomeDialogShowListener.
				new AlertDialog.Builder(
						Bookstore.getInstance())
						.setTitle(
								r
										.getString(R.string.bookstore_homepage_dialog_tip))
						.setMessage(
								r
										.getString(R.string.bookstore_homepage_dialog_realdelete_msg))
						.setPositiveButton(
								r
										.getString(R.string.bookstore_homepage_dialog_ok),
								new DeleteConfirmListener(this))
						.setNegativeButton(
								r
										.getString(R.string.bookstore_homepage_dialog_cancel),
								new HomeDialogShowListener(this)).show();
			}
		}
	}
}
