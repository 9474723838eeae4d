/*
 * Draws a two-position slide switch from skin bitmaps and stores its position in
 * Settings2.selectionStart, 0 on the left and 1 on the right. Sizes are measured once at first
 * layout into static fields that every instance shares, and the stored setting then places the
 * thumb. The thumb follows the finger while dragging and snaps to the nearer end on release.
 * Releasing in the right half also resets brightness through the PDF viewer or the main reader and
 * reloads the light tip panel, so setMenu must be called before that can happen.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.skin.SkinManager;

import org.lanreren.core.BaseViewerActivity;

public class LightBtnComponent extends ImageView {
	/**
	 * Static, so measurements from the first laid-out instance apply to every later instance.
	 */
	private static int viewWidth;
	private static int viewHeight;
	private static float minX = 0;
	private static float maxX;
	private static float thumbX = 0;
	private static float thumbY = 0;
	private static int buttonHeight;
	private static int buttonWidth;

	private ReadingMenu menu;

	private Bitmap bgBitmap;
	private Bitmap thumbBitmap;

	private Paint paint = new Paint();

	public LightBtnComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgBitmap = SkinManager.getBitmapDrawable(context, "light_btn_bg",
				R.drawable.light_btn_bg).getBitmap();
		thumbBitmap = SkinManager.getBitmapDrawable(context, "light_btn",
				R.drawable.light_btn).getBitmap();
	}

	/**
	 * Keeps the thumb's left edge within minX to maxX; for example, with maxX 80, x 95 gives 80.
	 */
	private static void clampX(int x) {
		if (x < minX)
			thumbX = minX;
		else if (x > maxX)
			thumbX = maxX;
		else
			thumbX = x;
	}

	public final void setMenu(ReadingMenu menu) {
		this.menu = menu;
	}

	/**
	 * Clamping viewWidth pins the thumb at maxX, the right end.
	 */
	public final void setLightOn(boolean bool) {
		if (!bool) {
			Settings2.selectionStart = 0;
			clampX(0);
		} else {
			Settings2.selectionStart = 1;
			clampX(viewWidth);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bgBitmap, 0,
				(viewHeight - bgBitmap.getHeight()) / 2, paint);
		canvas.drawBitmap(thumbBitmap, thumbX, thumbY, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Runs only once per process, because viewWidth is static and stays non-zero afterwards.
		if (viewWidth == 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();

			buttonHeight = thumbBitmap.getHeight();
			buttonWidth = thumbBitmap.getWidth();
			thumbY = (viewHeight - buttonHeight) / 2f;

			// Right end for the thumb's left edge; for example, a width of 120 and a button of 40
			// give 80.
			maxX = viewWidth - minX - buttonWidth;

			if (Settings2.selectionStart == 0)
				setLightOn(false);
			else
				setLightOn(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Centres the thumb under the finger: x 70 with a 40-wide button gives 50.
			clampX(x - buttonWidth / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps by which half the finger left from: with width 120, x 70 is at least 60, so
			// the thumb goes to maxX and the setting becomes 1.
			if (x < viewWidth / 2) {
				thumbX = minX;
				Settings2.selectionStart = 0;
			} else {
				thumbX = maxX;
				Settings2.selectionStart = 1;
				if (ReaderControl.getInstance().isPdfMode()) {
					BaseViewerActivity activity = org.lanreren.pdfdroid.PdfReaderController.getInstance()
							.getViewer();
					// Both stored brightness slots take the original brightness before it is
					// applied to the PDF viewer.
					Settings2.minScroll = GOBook.originalBrightness;
					Settings2.maxScroll = GOBook.originalBrightness;
					activity.setBrightness(Settings2.maxScroll);
				} else
					GOBook.getInstance().resetBrightness();

				menu.tipMenu.lightTip.setup();
			}
			break;
		}

		invalidate();
		return true;
	}

}
