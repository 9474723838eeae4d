/*
 * Switches the theme page to day mode.
 */
package com.jb.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.ui.menu.themeSet.ThemePopMenu;

final class DayModeClickListener implements View.OnClickListener {
	private SystemSetPage page;
	private final Drawable dayModeBackground;
	private final Drawable nightModeBackground;
	
	/**
	 * The first drawable becomes the day button's background and the second the night button's;
	 * SystemSetPage passes the selected look first.
	 */
	DayModeClickListener(SystemSetPage page,Drawable dayModeDrawableCheck, Drawable nightModeDrawableCheck){
		this.page = page;
		this.dayModeBackground = dayModeDrawableCheck;
		this.nightModeBackground = nightModeDrawableCheck;
	}
	@Override
	public final void onClick(View v) {
		// Closes any open theme popup before the mode changes.
		if(ThemePopMenu.getInstance(page.context,ThemePopMenu.mode).popupWindow.isShowing()){
			ThemePopMenu.getInstance(page.context,ThemePopMenu.mode).popupWindow.dismiss();
		}
		// The flag is set before it is passed to the grid, so the grid and page agree; the chosen
		// label gets the accent colour and the other one grey.
		page.dayMode = true;
		page.themeGridView.setDayMode(page.dayMode);
		page.dayModeButton
				.setBackgroundDrawable(dayModeBackground);
		page.dayModeText.setTextColor(0xff2274b9);
		page.nightModeButton
				.setBackgroundDrawable(nightModeBackground);
		page.nightModeText.setTextColor(0xff626262);
	}
}
