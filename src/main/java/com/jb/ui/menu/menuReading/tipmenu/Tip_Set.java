/*
 * Plain RelativeLayout subclass; mode is static, so setting it from one panel changes it for every
 * panel.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the tip panels that drive an M_ProgressBar.
 */
public class Tip_Set extends RelativeLayout {

	/**
	 * Shared slider meaning: 0 brightness/backlight, 1 font size, 2 reading progress.
	 */
	public static int mode = 0;

	public Tip_Set(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
