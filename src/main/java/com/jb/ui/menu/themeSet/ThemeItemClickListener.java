/*
 * Handles taps on the theme grid. It records the tapped position, looks that theme up in
 * ThemeManager's day or night list, and then either shows a ThemePopMenu beside the tapped cell or
 * applies the theme directly. Items whose pageNumber is 2 get a popup whose mode follows the dirty
 * flag that ThemeDownloadTask sets. Other items are applied unless a use-mode popup is already
 * showing.
 */
package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.jb.book.page.PageState;

final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	private final Context context;
	private ThemeGridView gridView;

	ThemeItemClickListener(ThemeGridView gridView, Context context) {
		this.gridView = gridView;
		this.context = context;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		gridView.selectedIndex = position;
		// position indexes dayThemes when the grid is in day mode and nightThemes otherwise, so
		// the chosen list must hold at least position + 1 entries.
		PageState book = gridView.dayMode ? (PageState) ThemeManager
				.getInstance().dayThemes.get(position) : (PageState) ThemeManager
				.getInstance().nightThemes.get(position);

		if (book != null) {
			if (book.pageNumber == 2) {
				ThemePopMenu pop;
				if (book.dirty) {
					pop = ThemePopMenu.getInstance(context,
							ThemePopMenu.MODE_CANCEL_THEME);
					if (!pop.popupWindow.isShowing()) {
						pop.show4(parent, ThemeGridView.instance, view.getLeft(),
								view.getTop(), view.getWidth());
					}
				} else {
					pop = ThemePopMenu.getInstance(context,
							ThemePopMenu.MODE_DOWNLOAD_THEME);
					if (!pop.popupWindow.isShowing()) {
						pop.show4(parent, ThemeGridView.instance, view.getLeft(),
								view.getTop(), view.getWidth());
					}
				}
			} else {
				ThemePopMenu pop = ThemePopMenu.getInstance(context,
						ThemePopMenu.MODE_USE_THEME);
				// getInstance with MODE_USE_THEME first dismisses and rebuilds any download or
				// cancel popup. This check therefore only blocks when the existing popup is
				// already in use mode and showing.
				if (!pop.popupWindow.isShowing()) {
					ThemeGridView.instance.applySelectedTheme();
				}
			}
		}
	}
}
