/*
 * Click handler owned by a TypeListView dialog; it reflectively sets mShowing on the dialog's
 * direct superclass to true so the click's dismissal proceeds, printing any failure.
 */
package com.jb.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class TypeListDialogShowListener implements DialogInterface.OnClickListener {
	private TypeListView listView;
	
	TypeListDialogShowListener(TypeListView listView) {
		this.listView = listView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
