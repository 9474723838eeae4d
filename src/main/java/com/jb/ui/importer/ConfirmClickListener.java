/*
 * Positive-button handler for ImportTypeDialog: it reads the five format checkboxes into
 * owner.selectedTypes and starts DirBrowser's scan with them. When no box is checked it shows a
 * toast and scans nothing.
 */
package com.jb.ui.importer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jb.gobook.DirBrowser;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

final class ConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {
	private ImportTypeDialog owner = null;
	ConfirmClickListener(ImportTypeDialog importTypeDialog) {
		owner = importTypeDialog;
	}
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Codes follow checkbox order: txt 0, epub 1, umd 2, pdf 3, fb2 4. For example, txt and
		// pdf checked gives {0, 3}.
		List<Integer> types = new ArrayList<Integer>();
		if (owner.txtCheckBox.isChecked())
			types.add(0);
		if (owner.epubCheckBox.isChecked())
			types.add(1);
		if (owner.umdCheckBox.isChecked())
			types.add(2);
		if (owner.pdfCheckBox.isChecked())
			types.add(3);
		if (owner.fb2CheckBox.isChecked())
			types.add(4);
		final int size = types.size();
		// An empty selection is stored as null, which the check below turns into the toast.
		if (size == 0)
			owner.selectedTypes = null;
		else {
			owner.selectedTypes = new int[size];
			for (int i = 0; i < size; i++) {
				owner.selectedTypes[i] = types.get(i).intValue();
			}
		}
		if (owner.selectedTypes == null || owner.selectedTypes.length == 0) {
			Toast.makeText(DirBrowser.getInstance(),
					R.string.import_no_filetype_sel, Toast.LENGTH_SHORT).show();
			return;
		}
		DirBrowser.getInstance().startScan(owner.selectedTypes);
	}
}
