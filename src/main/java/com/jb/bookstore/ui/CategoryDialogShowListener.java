/*
 * Button handler that forces the mShowing flag declared by the dialog's superclass back to true
 * via reflection, letting the post-click dismissal run; failures only print a stack trace.
 */
package com.jb.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class CategoryDialogShowListener implements DialogInterface.OnClickListener {
	private BookstoreListView owner;
	
	CategoryDialogShowListener(BookstoreListView owner) {
		this.owner = owner;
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
