/*
 * Sets up the reading-progress tip. It skins the panel, sets the shared Tip_Set mode to 2, and
 * places the bar from the reader's current progress.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.layout.ReaderControl;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

public class Tip_SetProgress extends Tip_Set {

	private M_ProgressBar progressBar;

	public Tip_SetProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called after inflation, because it looks up the panel's child views by id.
	 */
	public final void setup() {
		ImageView leftLine = (ImageView) findViewById(R.id.leftLine);
		leftLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView rightLine = (ImageView) findViewById(R.id.rightLine);
		rightLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"pro_icon", R.drawable.pro_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(SkinColors.menuReadTextColor);
		
		Tip_Set.mode = 2;

		progressBar = (M_ProgressBar) findViewById(R.id.progress);
		progressBar.setMode(0);

		float progress = ReaderControl.getInstance().getProgress();
		// Scales by 10000 like the other tips, so a progress of 0.25 places the bar at 2500.
		progressBar.setValue(progress * 10000.0F);
	}
}
