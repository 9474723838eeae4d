/*
 * Lowers one of two shared brightness values by one each time the button is released, picking the
 * value by the shared selection index. It then applies the value to the PDF viewer or the screen,
 * moves the bar, shows a percentage tip and clears the light toggle.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;

final class LightDownTouchListener implements View.OnTouchListener {
	private Tip_SetLight owner;

	LightDownTouchListener(Tip_SetLight owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.value_down_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.value_down_un);
			Tip_SetLight owner = this.owner;

			// Index 0 edits minScroll and index 1 edits maxScroll. Any other index makes a release
			// do nothing beyond resetting the background.
			switch (Settings2.selectionEnd) {
			case 0:
				// The floor is 25, the bottom of the 25..255 range that the up listener caps at
				// 255.
				if (Settings2.minScroll > 25) {
					Settings2.minScroll -= 1;
					owner.progressBar
							.setFontPosition(Settings2.minScroll);
					owner.setBrightness(Settings2.minScroll);

					// Maps 25..255 onto 0..100 with integer division, so a value of 140 gives (115
					// * 100) / 230 = 50%.
					ReadingMenu.getInstance().showTip(
							String.valueOf((Settings2.minScroll - 25) * 100 / 230)
									+ "%", 35);
					owner.setLightButtonState(false);
				}
				break;
			case 1:
				if (Settings2.maxScroll > 25) {
					Settings2.maxScroll -= 1;
					owner.progressBar
							.setFontPosition(Settings2.maxScroll);
					owner.setBrightness(Settings2.maxScroll);
					ReadingMenu.getInstance().showTip(
							String.valueOf((Settings2.maxScroll - 25) * 100 / 230)
									+ "%", 35);
					owner.setLightButtonState(false);
				}
				break;
			default:
				break;
			}
		}

		return false;
	}
}
