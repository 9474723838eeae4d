/*
 * Skins the backlight tip panel once its layout is inflated. Divider lines and the icon take skin
 * drawables with built-in fallbacks, and the labels take skin colors. The backlight bar is put in
 * mode 1 and then reads its value from settings.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

public class Tip_BackLight extends RelativeLayout {
	private M_ProgressBar backlightBar;

	public Tip_BackLight(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Runs after the XML children exist, so every findViewById lookup below relies on those ids
	 * being present in the inflated layout.
	 */
	protected void onFinishInflate() {
		ImageView leftLine = (ImageView) findViewById(R.id.leftLine);
		leftLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView rightLine = (ImageView) findViewById(R.id.rightLine);
		rightLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"backlight_icon", R.drawable.backlight_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(SkinColors.menuReadTextColor);
		
		// All four mark labels use one skin color, which is separate from the title text color.
		TextView mark01 = (TextView) findViewById(R.id.marktext01);
		mark01.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		TextView mark02 = (TextView) findViewById(R.id.marktext02);
		mark02.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		TextView mark03 = (TextView) findViewById(R.id.marktext03);
		mark03.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		TextView mark04 = (TextView) findViewById(R.id.marktext04);
		mark04.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		backlightBar = (M_ProgressBar) findViewById(R.id.backlight);
		backlightBar.setMode(1);

		// The shared Tip_Set mode is set to 0 before the bar syncs from settings.
		Tip_Set.mode = 0;
		backlightBar.syncValueFromSetting();
	}
}
