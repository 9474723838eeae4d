/*
 * A horizontal slider that maps a thumb position to an integer between minValue and maxValue. It
 * draws a bitmap track with end caps, a filled bar up to the thumb, and a centered cursor bitmap.
 * onLayout sizes everything and renders the track, and setRange places the thumb from a value.
 * Touches move the thumb and report to the ProgressCallback: onProgressChanged while pressing or
 * moving, and onProgressDone on release or cancel.
 */
package com.jb.ui.page.tipComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.BookSettings;
import com.jb.gobook.R;

public class MProgressBar extends View {
    private int minValue = 0;
    private int maxValue = 100;
    private int currentValue = 0;
    private int barHeight = 0;
    private int trackWidth = 0;
    private int barTop = 0;
    private int viewWidth, viewHeight;
    /**
     * This is the base side inset in unscaled units. The constructor multiplies it by
     * BookSettings.scale, so a scale of 1.5 gives 24 pixels on each side.
     */
    private int padding = 16;
    private float cornerRadius = 0;
    private float cursorOffsetX = 0;
    private float cursorY = 0;
    /**
     * Thumb offset in pixels from the left end of the track; the clamps keep it within
     * 0..trackWidth.
     */
    private int thumbX = 0;
    private Bitmap trackBitmap;
    private int segmentCount;
    private ProgressCallback callback = null;
    private Paint paint = new Paint();
    private Bitmap leftCapBitmap = ((BitmapDrawable) getResources()
            .getDrawable(R.drawable.pro_bg_left))
            .getBitmap();
    private Bitmap rightCapBitmap = ((BitmapDrawable) getResources()
            .getDrawable(R.drawable.pro_bg_right))
            .getBitmap();
    private Bitmap centerBitmap = ((BitmapDrawable) getResources()
            .getDrawable(R.drawable.pro_bg_center))
            .getBitmap();
    private Bitmap cursorBitmap = ((BitmapDrawable) getResources()
            .getDrawable(R.drawable.pro_cursor))
            .getBitmap();

    private int rightCapWidth, leftCapWidth, centerWidth, cursorWidth;

    public MProgressBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        barHeight = centerBitmap.getHeight();
        rightCapWidth = rightCapBitmap.getWidth();
        leftCapWidth = leftCapBitmap.getWidth();
        centerWidth = centerBitmap.getWidth();
        cursorWidth = cursorBitmap.getWidth();
        padding = (int) (padding * BookSettings.scale);
    }

    private void positionFromValue(int value) {
        // A linear map of the value onto the track. For example, a range of 0..100, value 25 and
        // trackWidth 400 gives 25 * 400 / 100 = 100 pixels, and out-of-range results are pinned to
        // the track ends.
        thumbX = (value - minValue) * trackWidth / (maxValue - minValue);
        // clamp to the track
        if (thumbX < 0) {
            thumbX = 0;
        } else if (thumbX >= viewWidth - padding * 2) {
            thumbX = viewWidth - padding * 2;
        }
    }

    private int valueFromPosition() {
        // The inverse of positionFromValue, with integer truncation: thumbX 100 on a 400-pixel
        // track over 0..100 gives 100 * 100 / 400 + 0 = 25.
        return (maxValue - minValue) * thumbX / trackWidth + minValue;
    }

    private Bitmap buildTrackBitmap() {
        Bitmap trackImg = Bitmap.createBitmap(trackWidth, barHeight,
                Bitmap.Config.ARGB_8888);
        final Canvas trackCanvas = new Canvas();
        trackCanvas.setBitmap(trackImg);
        // Center tiles start just inside the left edge and may run past the bitmap, where they are
        // clipped. The caps are drawn last so they cover the tile pixels at both ends.
        for (int i = 0; i <= segmentCount; i++)
            trackCanvas.drawBitmap(centerBitmap, rightCapWidth + centerWidth
                    * i, 0, paint);
        trackCanvas.drawBitmap(leftCapBitmap, 0, 0, paint);
        trackCanvas
                .drawBitmap(rightCapBitmap, trackWidth - rightCapWidth, 0, paint);
        return trackImg;
    }

    /**
     * The thumb is placed immediately from the current size. onLayout places it again from
     * currentValue whenever the width changes.
     */
    public final void setRange(int min, int max, int current) {
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = current;
        positionFromValue(this.currentValue);
    }

    public final void setCallback(ProgressCallback cb) {
        this.callback = cb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackBitmap == null) {
            trackBitmap = buildTrackBitmap();
        }
        canvas.drawBitmap(trackBitmap, padding, barTop, paint);
        RectF rect = new RectF(padding + 1, barTop + 1, padding + thumbX - 2,
                barTop + barHeight - 1);
        // The color literal has a zero alpha byte, so alpha is set to opaque afterwards. The fill
        // runs from just inside the track's left edge up to the thumb.
        paint.setColor(0x1e99af);
        paint.setAlpha(0xff);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // cursorOffsetX is padding minus half the cursor width, which centers the cursor bitmap on
        // the thumb.
        canvas.drawBitmap(cursorBitmap, cursorOffsetX + thumbX, cursorY, paint);
    }

    @Override
    protected void onLayout(boolean bool, int l, int t, int r, int b) {
        super.onLayout(bool, l, t, r, b);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        trackWidth = viewWidth - padding * 2;
        // The number of whole center tiles between the caps. For example, a 400-pixel track with
        // 10-pixel caps and 20-pixel tiles gives (400 - 20) / 20 = 19, and the draw loop paints
        // one extra tile to cover any remainder.
        segmentCount = (trackWidth - rightCapWidth - leftCapWidth) / centerWidth;
        barTop = (viewHeight - barHeight) / 2;
        cornerRadius = barHeight / 2;
        cursorOffsetX = padding - cursorWidth / 2;
        cursorY = (viewHeight - cursorBitmap.getHeight()) / 2f;
        // The track is rebuilt on every layout so its image matches the current width.
        trackBitmap = buildTrackBitmap();
        positionFromValue(currentValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int mouseX = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // Converts the touch x to a track offset and clamps it, so dragging past either
                // end pins the thumb at 0 or trackWidth.
                thumbX = mouseX - padding;
                if (thumbX < 0) {
                    thumbX = 0;
                } else if (thumbX >= viewWidth - padding * 2) {
                    thumbX = viewWidth - padding * 2;
                }
                currentValue = valueFromPosition();
                if (callback != null) {
                    callback.onProgressChanged(currentValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release does not move the thumb. It re-reads the value from the last position,
                // then signals that the drag is done.
                currentValue = valueFromPosition();
                if (callback != null) {
                    callback.onProgressDone();
                }
                break;
        }
        this.invalidate();
        return true;
    }
}
