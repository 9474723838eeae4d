/*
 * Draws a horizontal slider from skin bitmaps and reports drags to a Callback: onSelect with the
 * current value while the finger moves, and onConfirm on release. The track is composed once per
 * layout from left, tiled centre and right pieces into a cached bitmap; a filled rounded bar and a
 * cursor bitmap then show the position. thumbPos runs from 0 to the track width and maps linearly
 * to a value between min and max, which setProgress fixes at 100 and 500.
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
import com.jb.gobook.R;
import com.jb.ui.page.detail.Callback;
import com.jb.ui.skin.SkinManager;

public class MProgressBar extends View {
	private int min = 0;
	private int max = 100;
	private int progress = 0;

	private int viewWidth;
	private int barHeight = 0;
	private int viewHeight;
	private int trackWidth = 0;
	private int top = 0;
	/**
	 * Scaled by Settings2.density in the constructor; at density 1.5 it becomes 24.
	 */
	private int padding = 16;

	private float cornerRadius = 0f;
	private float thumbOffsetX = 0f;
	private float thumbOffsetY = 0f;

	/**
	 * Pixel offset of the thumb from the track start, kept between 0 and the track width.
	 */
	private int thumbPos = 0;

	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap centerBitmap;
	private Bitmap cursorBitmap;

	private int rightWidth;
	private int leftWidth;
	private int centerWidth;
	private int cursorWidth;

	private int markerCount;

	private Bitmap cachedBitmap;

	private Callback listener = null;

	private Paint paint = new Paint();

	public MProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		leftBitmap = SkinManager.getBitmapDrawable(context, "pro_bg_left",
				R.drawable.pro_bg_left).getBitmap();
		rightBitmap = SkinManager.getBitmapDrawable(context, "pro_bg_right",
				R.drawable.pro_bg_right).getBitmap();
		centerBitmap = SkinManager.getBitmapDrawable(context, "pro_bg_center",
				R.drawable.pro_bg_center).getBitmap();
		cursorBitmap = SkinManager.getBitmapDrawable(context, "pro_cursor",
				R.drawable.pro_cursor).getBitmap();

		barHeight = centerBitmap.getHeight();
		rightWidth = rightBitmap.getWidth();
		leftWidth = leftBitmap.getWidth();

		centerWidth = centerBitmap.getWidth();
		cursorWidth = cursorBitmap.getWidth();

		padding *= Settings2.density;
	}

	private int currentValue() {
		// Maps thumbPos back to a value: with min 100, max 500 and a 400-wide track, position 200
		// gives 100 + 200 * 400 / 400 = 300.
		return min + thumbPos * (max - min) / trackWidth;
	}

	private Bitmap buildTrack() {
		Bitmap track = Bitmap.createBitmap(trackWidth, barHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(track);

		// Centre tiles start after the cap width and run one tile past markerCount; the end caps
		// are drawn afterwards so they cover the tile edges. With a 400 track, 10-wide caps and
		// 20-wide tiles, markerCount is 19 and 20 tiles are drawn.
		for (int i = 0; i <= markerCount; i++)
			c.drawBitmap(centerBitmap, rightWidth + centerWidth * i, 0, paint);
		c.drawBitmap(leftBitmap, 0, 0, paint);
		c.drawBitmap(rightBitmap, trackWidth - rightWidth, 0, paint);

		return track;
	}

	/**
	 * Inverse of currentValue: value 300 on a 400 track with range 100 to 500 gives position 200,
	 * clamped to the track.
	 */
	private void updateThumb(int value) {
		thumbPos = (value - min) * trackWidth / (max - min);
		if (thumbPos < 0)
			thumbPos = 0;
		else if (thumbPos >= viewWidth - padding * 2)
			thumbPos = viewWidth - padding * 2;
	}

	/**
	 * Fixes the range at 100 to 500 before placing the thumb, so earlier min and max values are
	 * replaced.
	 */
	public final void setProgress(int value) {
		min = 100;
		max = 500;
		progress = value;
		updateThumb(progress);
	}

	public final void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cachedBitmap == null) {
			cachedBitmap = buildTrack();
		}
		canvas.drawBitmap(cachedBitmap, padding, top, paint);

		// Fill runs from the track start to just short of the thumb, inset by a pixel so the track
		// outline stays visible.
		RectF rc = new RectF(padding + 1, top + 1, padding + thumbPos - 2, top
				+ barHeight - 1);
		// The colour literal has no alpha byte, so alpha is set to opaque on the next line.
		paint.setColor(0x1E99AF);
		paint.setAlpha(0xFF);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rc, cornerRadius, cornerRadius, paint);

		canvas.drawBitmap(cursorBitmap, thumbOffsetX + thumbPos, thumbOffsetY,
				paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int width,
			int height) {
		super.onLayout(changed, left, top, width, height);

		viewWidth = getWidth();
		viewHeight = getHeight();

		// Layout is recomputed on every pass here, including a fresh track bitmap and a thumb
		// placed again from progress.
		trackWidth = viewWidth - padding * 2;
		markerCount = (trackWidth - rightWidth - leftWidth) / centerWidth;
		this.top = (viewHeight - barHeight) / 2;
		cornerRadius = barHeight / 2;

		// Cursor offset puts the bitmap's centre on the fill end at any thumbPos.
		thumbOffsetX = padding - cursorWidth / 2;
		thumbOffsetY = (viewHeight - cursorBitmap.getHeight()) / 2f;

		cachedBitmap = buildTrack();
		updateThumb(progress);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int startX = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			progress = currentValue();
			if (listener != null)
				listener.onConfirm();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The touch x is measured from the track start, so padding is removed before clamping
			// to the track width.
			thumbPos = startX - padding;
			if (thumbPos < 0) {
				thumbPos = 0;
			} else if (thumbPos >= viewWidth - padding * 2) {
				thumbPos = viewWidth - padding * 2;
			}
			progress = currentValue();
			if (listener != null)
				listener.onSelect(progress);
			break;

		default:
			break;
		}
		invalidate();
		// Always consuming the event keeps the rest of the gesture, including the release, coming
		// to this view.
		return true;

	}

}
