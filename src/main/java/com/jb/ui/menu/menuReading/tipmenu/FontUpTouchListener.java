/*
 * Steps the shared reading font size up by one each time the button is released, never above 60.
 * It then passes the new size to the tip popup, to the page layout and to the owner's progress
 * bar.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;

final class FontUpTouchListener implements View.OnTouchListener {
	private Tip_SetFont owner;

	FontUpTouchListener(Tip_SetFont owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.value_up_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.value_up_un);
			// At 60, a release only restores the background. Otherwise a size of 36 becomes 37,
			// and the tip shows "37P".
			if (Settings2.fontSize < 60) {
				Settings2.fontSize += 1;
				ReadingMenu.getInstance().showTip(
						String.valueOf(Settings2.fontSize) + "P",
						35);
				ReaderControl.getInstance().setPageTheme(
						Settings2.fontSize);
				this.owner.progressBar.setFontPosition(Settings2.fontSize);
			}
		}

		return false;
	}
}
