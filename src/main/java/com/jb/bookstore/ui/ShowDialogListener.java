/*
 * Cancel handler of the add-store dialog built in BookstoreAdapter.onClick. It writes true into
 * mShowing by reflection, undoing the false that AddStoreListener writes when it rejects input,
 * and only prints a reflection failure.
 */
package com.jb.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 对话框显示监听.
 * 
 */
final class ShowDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * 书店适配器
	 */
	private BookstoreAdapter adapter;

	/**
	 * 构造函数
	 * 
	 * @param adapter
	 *            书店适配器
	 */
	ShowDialogListener(BookstoreAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
			Field field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");

			field.setAccessible(true);
			// 将mShowing变量设为true，允许对话框关闭
			field.set(dialog, true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
