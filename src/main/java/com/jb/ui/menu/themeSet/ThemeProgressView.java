/*
 * Draws a cell's download progress as a strip along the top of the theme thumbnail. ThemeAdapter
 * sets length, then calls setProgress with the bytes received, which redraws; onLayout caches the
 * size that onDraw uses.
 */
package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ThemeProgressView extends View {
    /**
     * These defaults hold only until the first layout replaces them.
     */
    private int viewWidth = 100;
    private int viewHeight = 100;
    private int progress = 50;
    private Paint paint = new Paint();
    /** The file's length in bytes, 0 when the download does not know it. */
    int length = 0;

    public ThemeProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setProgress(int i) {
        this.progress = i;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progress is the bytes downloaded so far; nothing is drawn before the first ones arrive.
        if (this.progress <= 0) {
            return;
        }
        // A strip along the top (the download mark takes the bottom corner): the part downloaded
        // against the file's length where the download knows it, else the amount.
        float strip = this.viewHeight / 5f;
        this.paint.setColor(0xA0000000);
        canvas.drawRect(0, 0, this.viewWidth, strip, this.paint);
        // Without a length it shows whole kilobytes, e.g. 51200 bytes reads 50K.
        String text = this.progress / 1024 + "K";
        if (this.length > 0) {
            this.paint.setColor(0xFF2E8B57);
            canvas.drawRect(0, 0, this.viewWidth * (float) this.progress / this.length, strip, this.paint);
            // E.g. 51200 of 204800 bytes fills a quarter of the width and shows 25%; the long
            // multiply keeps progress * 100 from overflowing int on large files.
            text = this.progress * 100L / this.length + "%";
        }
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(strip * 0.8f);
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, this.viewWidth / 2f, strip * 0.8f, this.paint);
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }
}
