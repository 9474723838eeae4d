/*
 * Sets up the font-size tip. After skinning the panel, it attaches the down and up step listeners,
 * which share the progressBar field. It then sets the shared Tip_Set mode to 1 and places the bar
 * at the current font size.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

public class Tip_SetFont extends Tip_Set {

	/**
	 * Package-visible so that the font step listeners can move it after each change.
	 */
	M_ProgressBar progressBar;

	private Button leftButton;
	private Button rightButton;

	public Tip_SetFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setup() {

		ImageView leftLine = (ImageView) findViewById(R.id.leftLine);
		leftLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView rightLine = (ImageView) findViewById(R.id.rightLine);
		rightLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"font_icon", R.drawable.font_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(SkinColors.menuReadTextColor);
		
		progressBar = (M_ProgressBar) findViewById(R.id.progress);
		progressBar.setMode(0);

		// The left button lowers the size by one and the right button raises it, each within 10 to
		// 60.
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_down_un", R.drawable.value_down_un));
		leftButton.setOnTouchListener(new FontDownTouchListener(this));

		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_up_un", R.drawable.value_up_un));
		rightButton.setOnTouchListener(new FontUpTouchListener(this));

		mode = 1;
		// Maps sizes 10..60 onto 0..10000, so a size of 35 gives (25 * 10000) / 50 = 5000, half
		// the bar.
		progressBar.setValue((float) ((Settings2.fontSize - 10) * 10000 / 50));
	}
}
