/*
 * Sets up the brightness tip. bind skins the panel and connects the light toggle, the bar and two
 * step listeners to a reading menu. setup sets the shared mode to 0 and places the bar at the
 * selected brightness. setBrightness applies a value to the PDF viewer or to the screen. bind must
 * run before setup, because setup uses the bar that bind finds.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import org.lanreren.pdfdroid.PdfReaderController;

public class Tip_SetLight extends Tip_Set {

	/**
	 * Public, and shared with both step listeners, which move it after each change.
	 */
	public M_ProgressBar progressBar;
	LightBtnComponent lightBtn;

	private ImageButton leftButton;
	private ImageButton rightButton;

	public Tip_SetLight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In PDF mode the value goes to the PDF viewer. Otherwise it sets the screen brightness through
	 * GOBook.
	 */
	public static void setBrightness(int brightness) {
		if (ReaderControl.getInstance().isPdfMode()) {
			PdfReaderController.getInstance().getViewer()
					.setBrightness(brightness);
		} else {
			GOBook.getInstance().setScreenBrightness(
					GOBook.instance, brightness);
		}
	}

	public final void setup() {
		Tip_Set.mode = 0;
		// Selection 0 shows minScroll and selection 1 shows maxScroll. Any other value leaves the
		// bar where it was, and only redraws it.
		switch (Settings2.selectionEnd) {
		case 0:
			// Maps 25..255 onto 0..10000, so a value of 140 gives (115 * 10000) / 230 = 5000.
			progressBar.setValue((float) ((Settings2.minScroll - 25) * 10000 / 230));
			break;
		case 1:
			progressBar.setValue((float) ((Settings2.maxScroll - 25) * 10000 / 230));
			break;
		default:
			break;
		}
		progressBar.invalidate();
	}


	public final void bind(ReadingMenu r) {
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"light_icon", R.drawable.light_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(SkinColors.menuReadTextColor);
		
		ImageView line = (ImageView) findViewById(R.id.dividerline);
		line.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));
		
		// The toggle and the bar both receive the reading menu that bind was given.
		lightBtn = (LightBtnComponent) findViewById(R.id.lightbtn);
		lightBtn.setMenu(r);

		progressBar = (M_ProgressBar) findViewById(R.id.lightset);
		progressBar.setMode(0);
		progressBar.setMenu(r);

		leftButton = (ImageButton) findViewById(R.id.tip_leftImg);
		leftButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_down_un", R.drawable.value_down_un));
		leftButton.setOnTouchListener(new LightDownTouchListener(this));

		rightButton = (ImageButton) findViewById(R.id.tip_rightImg);
		rightButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_up_un", R.drawable.value_up_un));
		rightButton.setOnTouchListener(new LightUpTouchListener(this));
	}

	/**
	 * Forwards the state to the light toggle. Both step listeners pass false after each change.
	 */
	public final void setLightButtonState(boolean isChecked) {
		lightBtn.setLightOn(isChecked);
	}
}
