package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ThemeProgressView extends View {
    private int viewWidth = 100;
    private int viewHeight = 100;
    private int progress = 50;
    private Paint paint = new Paint();

    public ThemeProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setProgress(int i) {
        this.progress = i;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }
}
