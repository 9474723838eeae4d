/*
 * Shows a full-screen theme picker. It marks the day or night tab as selected from
 * BookSettings.themeMode, wires the two tab buttons to their click listeners, and asks the
 * ThemeGridView to list the themes for the current mode.
 */
package com.jb.gobook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.jb.book.config.BookSettings;
import com.jb.ui.menu.themeSet.ThemeGridView;

public class ThemeSet extends Activity {
	private Button dayButton, nightButton;
	ImageView dayBgView, nightBgView;
	ThemeGridView themeGridView;
	boolean isDayTheme = true;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_theme_set);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dayBgView = (ImageView) findViewById(R.id.dayButtonBg);
		nightBgView = (ImageView) findViewById(R.id.nightButtonBg);
		dayButton = (Button) findViewById(R.id.dayButton);
		nightButton = (Button) findViewById(R.id.nightButton);
		themeGridView = (ThemeGridView) findViewById(R.id.themeGridView);//gridview
		// A themeMode of 0 counts as day, so the day tab gets the selected image and the night tab
		// the unselected one. Any other value highlights night, and the same test sets isDayTheme
		// for the grid.
		if (BookSettings.themeMode == 0) {
			dayBgView.setImageResource(R.drawable.tab_selected);
			nightBgView.setImageResource(R.drawable.tab_unselected);
		}else{
			dayBgView.setImageResource(R.drawable.tab_unselected);
			nightBgView.setImageResource(R.drawable.tab_selected);
		}
		isDayTheme = (BookSettings.themeMode == 0) ? true : false;
		dayButton.setOnClickListener(new DayThemeClickListener(this));
		nightButton.setOnClickListener(new NightThemeClickListener(this));
		themeGridView.showThemes(isDayTheme);// 初始显示
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
