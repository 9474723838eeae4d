/*
 * Checks and saves the add-store dialog that BookstoreAdapter.onClick shows for the add button. A
 * blank name or URL, or a URL already in the list after normalizing, shows an error notice and
 * writes false into the dialog superclass's private mShowing field by reflection. A new URL is
 * added through adapter.addItem, and the field is then set to true, the same value
 * ShowDialogListener writes to let the dialog close.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

import java.lang.reflect.Field;

/**
 * 填写书店名称和书店网址对话框监听.
 * 
 */
final class AddStoreListener implements DialogInterface.OnClickListener
{
	/**
	 * 书店适配器
	 */
	private BookstoreAdapter adapter;
	/**
	 * 书店名称输入框
	 */
	private final EditText input1;
	/**
	 * 书店网址输入框
	 */
	private final EditText input2;

	/**
	 * 构造函数
	 * 
	 * @param adapter
	 *            书店适配器
	 * @param input1
	 *            输入框
	 * @param input2
	 *            输入框
	 */
	AddStoreListener(BookstoreAdapter adapter, EditText input1, EditText input2)
	{
		this.adapter = adapter;
		this.input1 = input1;
		this.input2 = input2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Both fields are trimmed first, so input made only of spaces counts as blank.
		if (input1.getText().toString().trim().equals("")
				|| input2.getText().toString().trim().equals(""))
		{
			try
			{
				// The field is looked up on the dialog's superclass, not its own class. Any
				// reflection failure is only printed, and the notice is still shown.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			Resources r = Bookstore.getInstance().getResources();
			new AlertDialog.Builder(Bookstore.getInstance())
					.setTitle(
							r
									.getString(R.string.bookstore_homepage_dialog_uncreatebookstore_title))
					.setMessage(
							r
									.getString(R.string.bookstore_homepage_dialog_enterbookstorename_msg))
					.setPositiveButton(
							r
									.getString(R.string.bookstore_homepage_dialog_ok),
							null).show();
		} else
		{
			String name = input1.getText().toString().trim();
			String url = input2.getText().toString().trim();
			String bookUrl = BookstoreAdapter.normalizeUrl(url.trim());
			if (adapter.containsUrl(bookUrl.trim()))// 判断符串是否已在列表中存在
			{
				try
				{
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false); 
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				Resources r = Bookstore.getInstance().getResources();
				new AlertDialog.Builder(Bookstore.getInstance()).setTitle(
						r.getString(
								R.string.bookstore_homepage_dialog_tip))
						.setMessage(
								r.getString(
										R.string.bookstore_homepage_dialog_thiscatalogexit_msg))
						.setPositiveButton(
								r.getString(
										R.string.bookstore_homepage_dialog_ok),
								null).show();
			} else
			{
				// The stored URL is the normalized one, not the raw input.
				adapter.addItem(name, bookUrl);
				try
				{
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
