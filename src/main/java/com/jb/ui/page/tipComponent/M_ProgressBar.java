/*
 * A slider whose position is a level from 0 to 10000. Its effect depends on the static
 * Tip_Set.activeType: 0 is brightness, 1 is font size and 2 is reading progress. It draws a tiled
 * track, a fill and a cursor, and in mode 1 it adds two marks for a four-step backlight. Dragging
 * updates level and shows a live tip. Release commits the result to brightness, the backlight step
 * or the saved font size. The owning panels sync it with settings through setLevel,
 * restoreStepLevel and applyBrightness.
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
import com.jb.book.store.ReadProgressStore;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

public class M_ProgressBar extends View {
    private int barHeight = 0;
    private int trackWidth = 0;
    private int barTop = 0;
    private int viewWidth, viewHeight;
    private int basePaddingDp = 16;
    private int sidePadding; // scaled by BookSettings.scale
    private float cornerRadius = 0;
    private float cursorOffsetX = 0;
    /**
     * Mode 0 slides continuously. Mode 1 snaps to four backlight steps on release and draws the
     * step marks.
     */
    public int mode = 0;
    private int thumbX = 0;
    private Bitmap trackBitmap;
    private int segmentCount;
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
    private Bitmap markBitmap = ((BitmapDrawable) getResources()
            .getDrawable(R.drawable.pro_mark))
            .getBitmap();

    /**
     * 0~10000
     */
    private int level = 0;
    private int rightCapWidth, leftCapWidth, centerWidth, cursorWidth;

    /**
     * Truncates the float and recomputes the thumb; callers pass levels already scaled to
     * 0..10000.
     */
    public final void setLevel(float lv) {
        this.level = (int) lv;
        updateThumbPosition();
    }

    /**
     * 将档位同步到当前显示模式的亮度变量
     */
    public final void applyBrightness() {
        // Maps level onto 25..255: level 5000 gives 5000 * 230 / 10000 + 25 = 140. The clamp
        // catches levels outside 0..10000.
        int value = level * 230 / 10000 + 25;
        int minLight = 25;
        int maxLight = 255;

        if (value < minLight) {
            value = minLight;
        } else if (value > maxLight) {
            value = maxLight;
        }
        // The value is stored only for themeMode 0 or 1, but setBrightness applies it for any
        // mode.
        switch (BookSettings.themeMode) {
            case 0:
                BookSettings.dayLight = value;
                break;
            case 1:
                BookSettings.nightLight = value;
                break;
        }
        GOBook.getInstance().setBrightness(value);

    }

    /**
     * Sets level to the step's point at 0, one third, two thirds or the full track. An unknown
     * step leaves level unchanged. The thumb follows on the next updateThumbPosition, which
     * onLayout runs.
     */
    public final void restoreStepLevel() {
        switch (BookSettings.backlightLevel) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 3333;
                break;
            case 2:
                level = 6666;
                break;
            case 3:
                level = 10000;
                break;
        }
    }

    /**
     * 根据 level 计算 thumbX 位置
     */
    private void updateThumbPosition() {
        // For example, level 5000 on a 600-pixel track puts the thumb at 300.
        thumbX = level * trackWidth / 10000;
        if (thumbX < 0) {
            thumbX = 0;
        } else if (thumbX >= viewWidth - sidePadding * 2) {
            thumbX = viewWidth - sidePadding * 2;
        }
    }

    /**
     * The bitmap fields are loaded by their initializers before this body runs, so their sizes can
     * be read here.
     */
    public M_ProgressBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        barHeight = centerBitmap.getHeight();
        rightCapWidth = rightCapBitmap.getWidth();
        leftCapWidth = leftCapBitmap.getWidth();
        centerWidth = centerBitmap.getWidth();
        cursorWidth = cursorBitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track image is built lazily on the first draw and cached in trackBitmap.
        if (trackBitmap == null) {
            // 生成track图像，包括左右两端和中间几个重复
            Bitmap trackImg = Bitmap.createBitmap(trackWidth, barHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas trackCanvas = new Canvas();
            trackCanvas.setBitmap(trackImg);
            for (int i = 0; i <= segmentCount; i++)
                trackCanvas.drawBitmap(centerBitmap, rightCapWidth + centerWidth
                        * i, 0, paint);
            trackCanvas.drawBitmap(leftCapBitmap, 0, 0, paint);
            trackCanvas.drawBitmap(rightCapBitmap, trackWidth - rightCapWidth, 0,
                    paint);
            trackBitmap = trackImg;
        }
        canvas.drawBitmap(trackBitmap, sidePadding, barTop, paint);
        // 进度条
        RectF rect = new RectF(sidePadding + 1, barTop + 1, sidePadding + thumbX - 2,
                barTop + barHeight - 1);
        paint.setColor(0x1e99af);
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // cursor游标
        canvas.drawBitmap(cursorBitmap, cursorOffsetX + thumbX, 0, paint);
        if (mode == 1) {
            // 分档模式：绘制2个分段标记线
            for (int i = 1; i < 3; i++) {
                canvas.drawBitmap(markBitmap,
                        sidePadding + trackWidth * i / 3, barTop + 1, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean bool, int l, int t, int r, int b) {
        super.onLayout(bool, l, t, r, b);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // Computed at layout, so the scale in effect at layout time decides the inset.
        sidePadding = (int) (basePaddingDp * BookSettings.scale);
        trackWidth = viewWidth - sidePadding * 2;
        segmentCount = (trackWidth - rightCapWidth - leftCapWidth)
                / centerWidth;
        barTop = (viewHeight - barHeight) / 2;
        cornerRadius = barHeight / 2;
        cursorOffsetX = sidePadding - cursorWidth / 2;
        // Recomputes the thumb now that trackWidth is known, so a level set before layout shows in
        // place.
        updateThumbPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int mouseX = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                thumbX = mouseX - sidePadding;
                if (thumbX < 0) {
                    thumbX = 0;
                } else if (thumbX >= viewWidth - sidePadding * 2) {
                    thumbX = viewWidth - sidePadding * 2;
                }
                // For example, thumbX 150 on a 600-pixel track gives level 2500.
                level = thumbX * 10000 / trackWidth;
                if (level > 10000) {
                    level = 10000;
                } else if (level <= 0) {
                    level = 0;
                }
                switch (Tip_Set.activeType) {
                    case 0:
                        if (mode != 1) {
                            // For the preview, the value is capped at 230 and shown as a share of
                            // 230. Level 10000 gives 255, capped to 230, shown as 100%; level 0
                            // gives 25, shown as 10%. Step mode shows no tip.
                            int lightValue = level * 230 / 10000 + 25;
                            int minLight = 25;
                            int maxLight = 230;
                            if (lightValue < minLight) {
                                lightValue = minLight;
                            } else if (lightValue > maxLight) {
                                lightValue = maxLight;
                            }
                            GOBook.getInstance().showTip(
                                    (lightValue * 100 / 230) + "%",
                                    1);
                        }
                        break;
                    case 1:
                        // Font size spans 10..60, so level 5000 gives 35. It is written to
                        // settings on every move but saved only on release.
                        BookSettings.fontSize = level * 50 / 10000 + 10;
                        GOBook.getInstance().showTip(BookSettings.fontSize + "P",
                                1);
                        break;
                    case 2:
                        // Splits level into whole and hundredth percent parts, so 4567 becomes
                        // "45" and "67" in the progress panel's fields.
                        String intStr = String.valueOf(level / 100);
                        String floatStr = String.valueOf(level % 100);
                        GOBook.tipPanel.progressTip.setValueTexts(intStr, floatStr);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (Tip_Set.activeType) {
                    case 0:
                        if (mode == 1) {// 存档流程
                            // Snaps by thirds. On a 600-pixel track, thumbX up to 100 goes to 0
                            // (step 0), up to 300 goes to 200 (step 1), up to 500 goes to 400
                            // (step 2), and anything larger goes to 600 (step 3). The level field
                            // keeps its dragged value.
                            if (thumbX <= trackWidth / 6) {
                                thumbX = 0;
                                BookSettings.backlightLevel = 0;
                            } else if (thumbX <= trackWidth / 2
                                    && thumbX >= trackWidth / 6) {
                                thumbX = trackWidth / 3;
                                BookSettings.backlightLevel = 1;
                            } else if (thumbX <= trackWidth * 5 / 6
                                    && thumbX >= trackWidth / 2) {
                                thumbX = trackWidth * 2 / 3;
                                BookSettings.backlightLevel = 2;
                            } else {
                                BookSettings.backlightLevel = 3;
                                thumbX = trackWidth;
                            }
                            GOBook.getInstance().applyBacklightLevel();
                        } else {// 只是调整亮度，但未进行存档
                            // Commits the dragged brightness to the current theme's setting and to
                            // the screen.
                            applyBrightness();
                        }

                        break;
                    case 1:
                        // Recomputed from the final level and persisted through ReadProgressStore.
                        BookSettings.fontSize = level * 50 / 10000 + 10;
                        ReadProgressStore.getInstance().saveFontSize(BookSettings.fontSize);
                        break;
                }

                break;
        }
        // Redraws after every event so the thumb and fill follow the finger.
        this.invalidate();
        return true;
    }
}
