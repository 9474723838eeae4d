/*
 * Dialog that asks which book formats to scan for. The AlertDialog and its yes/no listeners are
 * built once in the constructor. show() inflates a fresh layout each time, finds the five format
 * checkboxes, checks all of them, and attaches the view. The checkbox fields and selectedTypes are
 * package-visible because ConfirmClickListener reads the boxes and writes the result, so show()
 * must have run before the positive button is handled.
 */
package com.jb.ui.importer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.jb.gobook.DirBrowser;
import com.jb.gobook.R;

/** 扫描要导入的文档类型选择对话框 */
public final class ImportTypeDialog {
	private AlertDialog dialog;
	private Context context;
	private View view;
	int[] selectedTypes = null;
	CheckBox txtCheckBox;
	CheckBox epubCheckBox;
	CheckBox umdCheckBox;
	CheckBox pdfCheckBox;
	CheckBox fb2CheckBox;

	public ImportTypeDialog(Context context_) {
		context = context_;
		// Button labels come from DirBrowser.getInstance(), so that activity must already exist
		// when this dialog is built.
		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(DirBrowser.getInstance().getString(R.string.yes),
						new ConfirmClickListener(this))
				.setNegativeButton(DirBrowser.getInstance().getString(R.string.no),
						new CancelClickListener(this)).create(); 
	}

	public final AlertDialog show() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.improt_model_choose, null);

		txtCheckBox = (CheckBox) view.findViewById(R.id.txtType);
		txtCheckBox.setChecked(true);
		epubCheckBox = (CheckBox) view.findViewById(R.id.epubType);
		epubCheckBox.setChecked(true);
		umdCheckBox = (CheckBox) view.findViewById(R.id.umdType);
		umdCheckBox.setChecked(true);
		pdfCheckBox = (CheckBox) view.findViewById(R.id.pdfType);
		pdfCheckBox.setChecked(true);
		fb2CheckBox = (CheckBox) view.findViewById(R.id.fb2Type);
		fb2CheckBox.setChecked(true);
		dialog.setView(view);
		dialog.show();
		return dialog;
	}
}
