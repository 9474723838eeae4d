/*
 * Negative-button handler for ImportTypeDialog: it only cancels the dialog and leaves any stored
 * type selection as it was.
 */
package com.jb.ui.importer;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
	private ImportTypeDialog owner = null;
	CancelClickListener(ImportTypeDialog importTypeDialog) {
		owner = importTypeDialog;
	}
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
	}
}
