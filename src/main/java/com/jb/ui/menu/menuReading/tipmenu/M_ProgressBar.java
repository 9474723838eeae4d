/*
 * Draws a skinned slider whose value runs from 0 to 10000, and applies that value to the setting
 * chosen by the static Tip_Set.mode. While dragging it shows the value being picked in the reading
 * menu's floating tip; on release it writes the brightness, animation, font size or reading
 * position and then saves the default settings. Measurements are taken at the first layout only,
 * and the track bitmap is built lazily on the first draw after that. The instance mode 1 turns the
 * brightness slot into a four-stop picker with tick marks.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.skin.SkinManager;

/**
 * One slider whose meaning is set by Tip_Set.mode: 0 brightness (a four-stop animation picker
 * when mode is 1), 1 font size, 2 reading position. value is on a 0 to 10000 scale.
 */
public class M_ProgressBar extends View {
	/**
	 * Raised just before a position seek is requested; nothing in this class clears it.
	 */
	public static boolean seekPending = false;

	private int value = 0;

	private int viewWidth;
	private int barHeight = 0;
	private int viewHeight;
	private int trackLength = 0;
	private int top = 0;
	private int padding;
	private int padDp = 16;

	private float radius = 0;
	private float thumbX = 0;
	private float thumbY = 0;

	/**
	 * 1 draws tick marks at one third and two thirds and snaps releases in brightness mode to four
	 * stops.
	 */
	private int mode = 0;

	private int thumbPos = 0;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap centerBitmap;
	private Bitmap cursorBitmap;
	private Bitmap markBitmap;

	private int rightWidth;
	private int leftWidth;
	private int centerWidth;
	private int cursorWidth;

	private int markCount;

	private Bitmap trackBitmap;
	private Paint paint;

	private Context context = null;

	private ReadingMenu menu;

	public M_ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		paint = new Paint();

		leftBitmap = SkinManager.getBitmapDrawable(this.context,
				"pro_bg_left", R.drawable.pro_bg_left).getBitmap();
		rightBitmap = SkinManager.getBitmapDrawable(this.context,
				"pro_bg_right", R.drawable.pro_bg_right).getBitmap();
		centerBitmap = SkinManager.getBitmapDrawable(this.context,
				"pro_bg_center", R.drawable.pro_bg_center).getBitmap();
		cursorBitmap = SkinManager.getBitmapDrawable(this.context,
				"pro_cursor", R.drawable.pro_cursor).getBitmap();
		markBitmap = SkinManager.getBitmapDrawable(this.context, "pro_mark",
				R.drawable.pro_mark).getBitmap();

		barHeight = centerBitmap.getHeight();
		rightWidth = rightBitmap.getWidth();
		leftWidth = leftBitmap.getWidth();

		centerWidth = centerBitmap.getWidth();
		cursorWidth = cursorBitmap.getWidth();
	}

	private void clampValue() {
		// For example, value 5000 on a 600 track places the thumb at 300, clamped to the track.
		thumbPos = value * trackLength / 10000;
		if (thumbPos < 0)
			thumbPos = 0;
		else if (thumbPos >= viewWidth - padding * 2)
			thumbPos = viewWidth - padding * 2;
	}

	/**
	 * Maps animation modes 0 to 3 to the snap stops 0, 3333, 6666 and 10000; other modes leave
	 * value unchanged. The thumb moves only at the next clampValue, through setValue or the first
	 * layout.
	 */
	public final void syncValueFromSetting() {
		switch (Settings2.animationMode) {
		case 0:
			value = 0;
			break;
		case 1:
			value = 3333;
			break;
		case 2:
			value = 6666;
			break;
		case 3:
			value = 10000;
			break;
		}
	}

	public final void setValue(float value) {
		this.value = (int) value;
		clampValue();
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setMenu(ReadingMenu menu) {
		this.menu = menu;
	}

	/**
	 * Places the thumb from a raw brightness (25 to 255) or a font size (10 to 60); for example,
	 * brightness 140 on a 460 track gives 115 * 460 / 230 = 230. Only thumbPos changes, not value.
	 */
	public final void setFontPosition(int i) {
		switch (Tip_Set.mode) {
		case 0:
			thumbPos = (i - 25) * trackLength / (255 - 25);
			break;
		case 1:
			thumbPos = (i - 10) * trackLength / (60 - 10);
			break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built only once and reused afterwards.
		if (trackBitmap == null) {
			trackBitmap = Bitmap.createBitmap(trackLength, barHeight,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas();
			c.setBitmap(trackBitmap);

			for (int i = 0; i <= markCount; i++)
				c.drawBitmap(centerBitmap, rightWidth + centerWidth * i, 0,
						paint);
			c.drawBitmap(leftBitmap, 0, 0, paint);
			c.drawBitmap(rightBitmap, trackLength - rightWidth, 0, paint);
		}
		canvas.drawBitmap(trackBitmap, padding, top, paint);

		RectF rc = new RectF(padding + 1, top + 1, padding + thumbPos - 2, top
				+ barHeight - 1);
		paint.setColor(0x1E99AF);
		paint.setAlpha(0xFF);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rc, radius, radius, paint);

		if (mode == 1)
			for (int i = 1; i < 3; i++)
				canvas.drawBitmap(markBitmap, trackLength * i / 3 + padding,
						top + 1, paint);

		canvas.drawBitmap(cursorBitmap, thumbX + thumbPos, thumbY, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int width,
			int height) {
		super.onLayout(changed, left, top, width, height);

		// Runs only on the first layout pass, so later size changes keep the first measurements.
		if (viewWidth == 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();

			padding = (int) (padDp * Settings2.density);
			trackLength = viewWidth - padding * 2;

			markCount = (trackLength - rightWidth - leftWidth) / centerWidth;
			this.top = (viewHeight - barHeight) / 2;
			radius = barHeight / 2;

			thumbX = padding - cursorWidth / 2;
			thumbY = (viewHeight - cursorBitmap.getHeight()) / 2f;

			clampValue();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int startX = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			switch (Tip_Set.mode) {
			case 0:
				if (mode == 1) {
					// Snaps to the nearest quarter stop: on a 600 track, a thumb at or below 100
					// goes to 0, up to 300 goes to 200, up to 500 goes to 400, and otherwise goes
					// to 600, each with animation modes 0 to 3.
					if (thumbPos <= trackLength / 6) {
						thumbPos = 0;
						Settings2.animationMode = 0;
					} else if (thumbPos <= trackLength / 2
							&& thumbPos >= trackLength / 6) {
						thumbPos = trackLength / 3;
						Settings2.animationMode = 1;
					} else if (thumbPos <= trackLength * 5 / 6
							&& thumbPos >= trackLength / 2) {
						thumbPos = trackLength * 2 / 3;
						Settings2.animationMode = 2;
					} else {
						Settings2.animationMode = 3;
						thumbPos = trackLength;
					}
					break;
				}

				// Maps value onto brightness 25 to 255: 5000 gives 5000 * 230 / 10000 + 25 = 140.
				int p = value * (255 - 25) / 10000 + 25;

				if (p < 25)
					p = 25;
				else if (p > 255)
					p = 255;

				// selectionEnd picks which stored brightness slot is written, minScroll for 0 and
				// maxScroll for 1; ReadingMenu applies these same slots when it switches
				// selectionEnd.
				switch (Settings2.selectionEnd) {
				case 0:
					Settings2.minScroll = p;
					break;
				case 1:
					Settings2.maxScroll = p;
					break;
				}

				// The new level is applied immediately only when the light switch is not on its
				// right position.
				if (Settings2.selectionStart != 1)
					Tip_SetLight.setBrightness(p);

				if (menu != null)
					menu.setLight(false);
				break;
			case 1:
				// Maps value onto font size 10 to 60: 5000 gives 35.
				Settings2.fontSize = value * (60 - 10) / 10000 + 10;
				ReaderControl.getInstance().setPageTheme(Settings2.fontSize);
				break;
			case 2:
				seekPending = true;
				// The 0 to 10000 value becomes a fraction of the book, so 2500 seeks to 0.25.
				ReaderControl.getInstance().seekProgress(value / 10000f);
				break;
			}
			BookDatabase.getInstance().saveDefaultSettings();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Taken from the track start, as the thumb is drawn from there.
			thumbPos = startX - padding;
			if (thumbPos < 0) {
				thumbPos = 0;
			} else if (thumbPos >= viewWidth - padding * 2) {
				thumbPos = viewWidth - padding * 2;
			}
			// The thumb is already clamped, so this stays within 0 to 10000 unless the track width
			// is 0.
			value = thumbPos * 10000 / trackLength;

			if (value > 10000)
				value = 10000;
			else if (value <= 0)
				value = 0;

			switch (Tip_Set.mode) {
			case 0:
				if (mode != 1) {
					int mV = value * (255 - 25) / 10000 + 25;

					if (mV < 25)
						mV = 25;
					else if (mV > 255)
						mV = 255;
					ReadingMenu.getInstance().showTip(
							((mV - 25) * 100) / (255 - 25) + "%", 35);
					if (menu != null)
						menu.setLight(false);
				}
				break;
			case 1:
				Settings2.fontSize = value * (60 - 10) / 10000 + 10;
				ReadingMenu.getInstance().showTip(Settings2.fontSize + "P", 35);
				break;
			case 2:
				// Splits value into a percent with two decimals: 1234 shows "12.34%", and 1205
				// becomes "12.05%" through the zero padding below.
				String s = value / 100 + "";
				String s2 = value % 100 + "";
				if (s2.length() < 2)
					s2 = "0" + s2;
				ReadingMenu.getInstance().showTip(s + "." + s2 + "%", 25);
				break;
			}

			break;

		default:
			break;
		}
		invalidate();
		return true;

	}

}
