/*
 * Single-row popup of page labels that reports the page of a tapped label to an Annotator. The
 * item list is static: the constructor replaces it, callers then add PageInfo entries with
 * addItem, and show measures the texts, writes each item's start and end offsets, and sizes and
 * places a new PopupWindow. onDraw and indexAt read those offsets, so show must lay the items out
 * first; dismiss empties the list and closes the popup.
 */
package com.jb.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jb.book.config.Metrics;
import com.jb.book.page.Annotator;
import com.jb.book.page.PageInfo;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single-row popup menu of page labels, shown centred or at a given
 * offset from the top of the anchor.
 */
public final class LabelMenuView extends View {
    /** the popup */
    private static PopupWindow menuPopup;
    private Context context;
    
    /** text size */
    private int textSize = 24;

    private int labelHeight = 84;
    /**
     * Vertical positions in show are written as parts of 84 and scaled by labelHeight / unit, so
     * they keep their proportions at other resource heights.
     */
    private int unit = 84;
    private int totalWidth = 0;
    private Paint paint;
    private GestureDetector gestureDetector;
    static List items;
    private int baseline = 0;
    private int pressedIndex = -1;
    private int topY = 0;
    private int bottomY = 0;

    public LabelMenuView(Context ctx, Annotator listener,
            int position) {
        super(ctx);
        // Only the first two characters of each dimension string are parsed, so the value needs
        // exactly two leading digits; for example, 56dip yields 56.
        String h = ctx.getString(R.dimen.label_menu_height);
        labelHeight = Integer.parseInt(h.substring(0, 2));
        h = ctx.getString(R.dimen.label_menu_textsize);
        textSize = Integer.parseInt(h.substring(0, 2));
        
        this.listener = listener;
        context = ctx;
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        items = new ArrayList();
        this.position = position;
        gestureDetector = new GestureDetector(new LabelGestureListener(this));
    }

    /**
     * check the state of chapter menu
     */
    public static boolean isShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * add a chapter item to list
     */
    public static boolean addItem(PageInfo item) {
        return items.add(item);
    }

    /**
     * get chapter item at x screen coordinate
     */
    static int indexAt(int x) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            PageInfo pi = (PageInfo) items.get(i);
            if (x > pi.startOffset && x < pi.endOffset) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * hide the label menu
     */
    public static void dismiss() {
        if (menuPopup != null) {
            items.clear();
            menuPopup.dismiss();
        }
    }

    Annotator listener;
    int position;

    /**
     * show the label menu
     */
    public final void show(final View anchor, int y, boolean isTop) {
        if (items != null && items.size() > 0) {
            int n = items.size();
            int width = 20;
            int maxWidth = Metrics.defaultWidth - 40;
            for (Iterator it = items.iterator(); it.hasNext();) {
                PageInfo pi = (PageInfo)it.next();
                pi.endOffset = (int) (paint.measureText(pi.text));
                width += pi.endOffset;
            }
            // When the labels don't fit with 10-pixel gaps, every label gets an equal slot of
            // width w and is cut to fit. For example, maxWidth 440 and 5 items give w = 440 / 5 -
            // 2 = 86; w is capped at 120.
            if (width + (items.size() - 1) * 10 > maxWidth) {
                int w = (maxWidth / n) - 2;
                if (w > 120) {
                    w = 120;
                }
                int startOffset = 10;
                for (Iterator it = items.iterator(); it.hasNext();) {
                    PageInfo pi = (PageInfo)it.next();
                    String str = pi.text;
                    int w1 = 0;
                    // Character widths are added up until the total reaches w, and the text is cut
                    // before that character; a label that never reaches w stays whole.
                    for (int i = 0; i < str.length(); i++) {
                        w1 += paint.measureText(str, i, i + 1);
                        if (w1 >= w) {
                            pi.text = str.substring(0, i);
                            break;
                        }
                    }
                    pi.startOffset = startOffset;
                    pi.endOffset = startOffset + w;
                    startOffset += w;
                }
                width = w * n + 20;
            } else {
                int space = 10;
                // The labels fit, so the gap is 20 when that still fits and 10 otherwise. For
                // example, widths 100 and 60 with a gap of 20 give slots 10..130 and 130..210 and
                // a total width of 220.
                if (width + (items.size() - 1) * 20 <= maxWidth) {
                    space = 20;
                }

                int startOffset = 10;
                for (Iterator it = items.iterator(); it.hasNext();) {
                    PageInfo pi = (PageInfo)it.next();
                    pi.startOffset = startOffset;
                    pi.endOffset = (startOffset + space + pi.endOffset);
                    startOffset = pi.endOffset;
                }
                width += n * space;
            }
            totalWidth = width;
        }

        menuPopup = new PopupWindow(context);
        menuPopup.setContentView(this);
        menuPopup.setWidth(totalWidth);

        menuPopup.setHeight(labelHeight);
        setPadding(0, 0, 0, 0);
        // Each branch leaves out a strip of the height (20/84 at the bottom here, 17/84 at the top
        // below) from the band the text is centred in. Subtracting the negative ascent turns the
        // top of the text into its baseline.
        if (isTop) {
            Drawable d = context.getResources().getDrawable(R.drawable.label_menu);
            menuPopup.setBackgroundDrawable(d);
            int ty = (int) paint.ascent();
            baseline = ((labelHeight - textSize - (labelHeight * 20) / unit) >> 1)
            - ty;
            topY = labelHeight * 5 / unit;
            bottomY = labelHeight - (labelHeight * 20) / unit;
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.label_menu_top);
            menuPopup.setBackgroundDrawable(d);
            int ty = (int) paint.ascent();
            // With labelHeight 84 and textSize 24, the text top is (84 - 24 - 17) / 2 + 17 = 38,
            // and the highlight spans 17 to 77.
            baseline = ((labelHeight - textSize - (labelHeight * 17) / unit) >> 1)
            + (labelHeight * 17) / unit - ty;
            topY = labelHeight * 17 / unit;
            bottomY = labelHeight - (labelHeight * 7) / unit;
        }

        // A y of -1 centres the popup on the anchor's window; any other y is an offset from the
        // top, centred horizontally.
        if (y == -1) {
            menuPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            menuPopup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        }
        menuPopup.setOutsideTouchable(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (items == null) {
            return;
        }
        if (pressedIndex != -1) {
            paint.setColor(0xFF1EB9F2);
            PageInfo pi = (PageInfo) items.get(pressedIndex);
            canvas.drawRect(pi.startOffset, topY, pi.endOffset, bottomY, paint);
        }
        paint.setColor(0xFFFFFFFF);
        for (Iterator it = items.iterator(); it.hasNext();) {
            PageInfo pi = (PageInfo)it.next();
            int width = (int) (paint.measureText(pi.text));
            int startOffset = (pi.endOffset - pi.startOffset - width) >> 1;
            canvas.drawText(pi.text, pi.startOffset + startOffset, baseline, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event so that LabelGestureListener can handle taps, while the
        // switch below only moves the pressed highlight.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressedIndex = indexAt((int) event.getX());
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pressedIndex = -1;
                postInvalidate();
                break;
            }
        }
        return true;
    }
}
