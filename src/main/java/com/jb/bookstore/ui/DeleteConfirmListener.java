/*
 * OK handler of the delete confirmation that ActionMenuListener opens. It deletes the long-pressed
 * row through the menu listener's adapter, then sets the dialog's mShowing field to true by
 * reflection, as ShowDialogListener does.
 */
package com.jb.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 删除选中项监听.
 * 
 */
	final class DeleteConfirmListener implements DialogInterface.OnClickListener
	{
		/**
		 * 列表项长按菜单的监听.
		 * 
		 */
		private ActionMenuListener menuListener;

		/**
		 * 构造函数
		 * 
		 * @param menuListener 列表项长按菜单的监听
		 */
		DeleteConfirmListener(ActionMenuListener menuListener)
		{
			this.menuListener = menuListener;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			// deleteSelected itself skips locked rows and out-of-range indexes.
			this.menuListener.adapter.deleteSelected();
			try
			{
				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
