/*
 * Vertical letter strip: getLetters picks an alphabet from Settings2.zoomLevel, onDraw spreads its
 * letters evenly over the height, and onTouchEvent maps the finger's y position to a letter index.
 * lastIndex makes each letter fire only once while the finger stays on it. The index goes to the
 * bookcase page or the search page, depending on the current history entry.
 */
package com.jb.ui.page.bookcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.skin.SkinColors;

/**
 * 字母索引条: 按 Settings2.zoomLevel 选字母表, 触摸某个字母时列表跳到该字母的分组。
 */
public final class PinYinNav extends View {
	public static String[] latinLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	public static String[] hangulLetters = { "\u3131", "\u3132", "\u3134", "\u3137", "\u3138", "\u3139",
			"\u3141", "\u3142", "\u3143", "\u3145", "\u3146", "\u3147", "\u3148", "\u3149", "\u314a",
			"\u314b", "\u314c", "\u314d", "\u314e", "#" };
	public static String[] cyrillicLetters = { "\u0410", "\u0411", "\u0412", "\u0413", "\u0414", "\u0415",
			"\u0401", "\u0416", "\u0417", "\u0418", "\u0419", "\u041a", "\u041b", "\u041c", "\u041d",
			"\u041e", "\u041f", "\u0420", "\u0421", "\u0422", "\u0423", "\u0424", "\u0425", "\u0426",
			"\u0427", "\u0428", "\u0429", "\u042a", "\u042b", "\u042c", "\u042d", "\u042e", "\u042f", "#" };
	public static String[] polishLetters = { "A", "\u0104", "B", "C", "\u0106", "D", "E", "\u0118", "F", "G",
			"H", "I", "J", "K", "L", "\u0141", "M", "N", "\u0143", "O", "\u00d3", "P", "Q", "R", "S",
			"\u015a", "T", "U", "V", "W", "X", "Y", "Z", "\u0179", "\u017b", "#" };

	private Paint paint = new Paint();
	private int lastIndex = -1;

	public PinYinNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private static String[] getLetters() {
		// FileUtil.init sets 4 for Chinese, which has no case here and so falls to the Latin list.
		switch (Settings2.zoomLevel) {
		case 1:
			return hangulLetters;
		case 2:
			return cyrillicLetters;
		case 3:
			return polishLetters;
		default:
			return latinLetters;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] letters = getLetters();
		// Each letter gets an equal slot: a 540 px view with the 27 Latin entries gives slots of
		// 20 px.
		float slot = (float) getHeight() / letters.length;
		paint.setColor(SkinColors.pinyinNavTextColor);
		// Text fills 80% of a slot but never grows beyond 14 dp, so a tall strip keeps small
		// letters.
		paint.setTextSize(Math.min(slot * 0.8f, 14 * Settings2.density));
		for (int i = 0; i < letters.length; i++) {
			// The baseline sits 80% of the way down each slot, e.g. at 16 px for "A" with 20 px
			// slots.
			canvas.drawText(letters[i], getWidth() / 2f, slot * (i + 1) - slot * 0.2f, paint);
		}
	}

	/**
	 * The letter under the finger is sent to the bookcase list (history type 2) or the search list
	 * (type 7), once per change of letter.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Clearing lastIndex lets the next touch send the same letter again.
			lastIndex = -1;
			return true;
		}
		String[] letters = getLetters();
		// y is scaled to an index and clamped, so a finger dragged above or below the strip keeps
		// the first or last letter; y 100 on a 540 px strip with 27 letters gives 5, "F".
		int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() * letters.length / getHeight())));
		// Down and move events both reach this point; a letter is sent only when it differs from
		// the last one sent.
		if (index != lastIndex && HistoryManager.getInstance().current() != null) {
			lastIndex = index;
			switch (HistoryManager.getInstance().current().getType()) {
			case 2:
				GOBook.mainScreen.bookcasePage.scrollToItem(index);
				break;
			case 7:
				GOBook.mainScreen.searchPage.removeItem(index);
				break;
			}
		}
		return true;
	}
}
