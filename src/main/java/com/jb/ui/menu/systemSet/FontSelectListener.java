/*
 * Applies the font picked in the settings spinner.
 */
package com.jb.ui.menu.systemSet;

import android.view.View;
import android.widget.AdapterView;

import com.jb.data.BookDatabase;
import com.jb.ui.menu.themeSet.ThemeManager;

final class FontSelectListener implements AdapterView.OnItemSelectedListener {
	private SystemSetPage page;
	
	FontSelectListener(SystemSetPage page){
		this.page = page;
	}
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// 第0项为系统默认字体
		if (position == 0) {
			SystemSetPage.applyFont(null);
		} else {
			SystemSetPage.applyFont((String) page.fontPaths.get(position - 1));
		}
		// applyFont has already set ThemeManager's typeface, so the preview reads it from there.
		page.previewText.setTypeface(ThemeManager.getInstance().typeface);
		BookDatabase.getInstance().saveDefaultSettings();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	
	}
}
