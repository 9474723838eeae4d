/*
 * Switches the theme page to night mode.
 */
package com.jb.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.ui.menu.themeSet.ThemePopMenu;

final class NightModeClickListener implements View.OnClickListener {
	private SystemSetPage page;
	private final Drawable dayModeBackground;
	private final Drawable nightModeBackground;
	
	/**
	 * The first drawable becomes the day button's background and the second the night button's;
	 * SystemSetPage passes the unselected look first.
	 */
	NightModeClickListener(SystemSetPage page,Drawable dayModeBackground, Drawable nightModeBackground){
		this.page = page;
		this.dayModeBackground = dayModeBackground;
		this.nightModeBackground = nightModeBackground;
	}
	@Override
	public final void onClick(View v) {
		if(ThemePopMenu.getInstance(page.context,ThemePopMenu.mode).popupWindow.isShowing()){
			ThemePopMenu.getInstance(page.context,ThemePopMenu.mode).popupWindow.dismiss();
		}
		// The night label gets the accent colour and the day label grey.
		page.dayMode = false;
		page.themeGridView.setDayMode(page.dayMode);
		page.dayModeButton
				.setBackgroundDrawable(dayModeBackground);
		page.dayModeText.setTextColor(0xff626262);
		page.nightModeButton
				.setBackgroundDrawable(nightModeBackground);
		page.nightModeText.setTextColor(0xff2274b9);
	}
}
