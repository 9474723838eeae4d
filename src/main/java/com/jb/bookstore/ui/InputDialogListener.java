/*
 * Validates a two-field input dialog when its button is clicked. If either field is empty after
 * trimming, it reflectively sets the mShowing flag of the dialog's superclass to false so the
 * click leaves the dialog open, then shows a separate tip alert. Otherwise it hands both trimmed
 * texts to the owner's adapter and sets mShowing to true so the dialog closes as usual.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

import java.lang.reflect.Field;

final class InputDialogListener implements DialogInterface.OnClickListener {
	private ActionMenuListener owner;
	private final EditText nameInput;
	private final EditText valueInput;
	
	InputDialogListener(ActionMenuListener owner, EditText nameInput, EditText valueInput) {
		this.owner = owner;
		this.nameInput = nameInput;
		this.valueInput = valueInput;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Whitespace-only text counts as empty because of trim(); for example "   " becomes "" and
		// fails the check.
		if (nameInput.getText().toString().trim().equals("")
				|| valueInput.getText()
				.toString().trim().equals("")) {
			try {
				Field field = dialog.getClass()
						.getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tip alert uses the Bookstore instance as its context and has only an OK button
			// with a null listener, so pressing it just closes the alert.
			Resources res = Bookstore.getInstance()
					.getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Bookstore.getInstance())
					.setTitle(
							res.getString(
									R.string.bookstore_homepage_dialog_tip))
					.setMessage(
							res.getString(R.string.bookstore_homepage_dialog_unempty_msg))
					.setPositiveButton(
							res.getString(R.string.bookstore_homepage_dialog_ok),
							null);
			builder.show();
		}
		else {
			final String name = nameInput.getText().toString().trim();
	
			final String value = valueInput.getText().toString().trim();
			owner.adapter.updateSelected(name, value);
			try {
				Field field = dialog.getClass()
						.getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
