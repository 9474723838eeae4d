/*
 * Singleton grid of main-menu items, shown in a popup at the bottom of a parent view. show asks
 * MenuItemFactory for the items of a menu type, lays them out four to a row with rows 70
 * density-scaled pixels high, and marks long labels for truncation. onDraw paints the stretched
 * background, the pressed highlight, and each icon with its label. onTouchEvent tracks the pressed
 * item's id from down to up and, on a tap, dispatches on that id: most actions hide the menu,
 * while the more and back items show it again with menu type 1 or 0.
 */
package com.jb.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jb.book.config.Settings2;
import com.jb.bookstore.Bookstore;
import com.jb.config.UpdateChecker;
import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MainMenuView extends View {
    /**
     * Items of the current menu, replaced on each show; each one carries the bounds used for both
     * drawing and hit-testing.
     */
    private List items = new ArrayList();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int columns = 4;
    private int rows = 0;

    private float textSize = 13 * Settings2.density;
    private final int spacing = 5;

    private Bitmap selectedBitmap = null;
    private Bitmap backgroundBitmap = null;

    private int downX;
    private int downY;

    private int width;
    /**
     * Id of the item under the finger, not its list index, or -1 when nothing is pressed.
     */
    private int pressedIndex = -1;

    private Context context;
    private PopupWindow popup;

    private static MainMenuView instance;

    /**
     * The popup gets no background drawable, and onDraw fills the whole view with the skin
     * background bitmap loaded here.
     */
    private MainMenuView(Context ctx) {
        super(ctx);
        context = ctx;
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xff363636);

        BitmapDrawable sel = SkinManager.getBitmapDrawable(ctx, "main_menu_sel",
                R.drawable.main_menu_sel);
        selectedBitmap = sel.getBitmap();

        BitmapDrawable bg = SkinManager.getBitmapDrawable(ctx, "main_menu_bg",
                R.drawable.main_menu_bg);
        backgroundBitmap = bg.getBitmap();

        popup = new PopupWindow(context);
        popup.setContentView(this);
        popup.setBackgroundDrawable(null);
    }

    /**
     * The first context passed creates the view; later calls return that same view and ignore
     * their argument.
     */
    public static MainMenuView getInstance(Context ctx) {
        if (instance == null) {
            instance = new MainMenuView(ctx);
        }
        return instance;
    }

    public final void hide() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Each call rebuilds the items and layout for the given type and calls showAtLocation again,
     * which is how the more and back items switch between menus.
     */
    public final void show(final View parent, int type) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = Settings2.scrollY;
        } else {
            width = Settings2.scrollX;
        }

        items = MenuItemFactory.buildMenu(getContext(), type);

        int len = items.size();
        // For example, 6 items need ceil(6 / 4) = 2 rows; with a width of 480 and density 1.5,
        // each cell is 120 by 105, and the fifth item gets bounds (0, 105, 120, 210).
        rows = (int) Math.ceil((double) len / (double) columns);

        int height = (int) (70 * Settings2.density * rows);

        int cw = width / columns;
        int ch = height / rows;

        int top = 0;
        int left = 0;
        int bottom = ch + 0;
        int right = cw;

        // Counting from 1 lets i % columns == 0 mark the last cell of a row, after which the next
        // cell returns to the left edge one row down.
        for (int i = 1; i <= len; i++) {
            Rect rect = new Rect(left, top, right, bottom);
            ((MenuItemData) items.get(i - 1)).setBounds(rect);

            if (i % columns == 0) {
                left = 0;
                right = cw;

                top = bottom;
                bottom += ch;
            } else {
                left += cw;
                right += cw;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            MenuItemData item = (MenuItemData) items.get(i);
            String label = item.getLabel();
            item.setTruncateAt(-1);
            int w = (int) textPaint.measureText(label);
            // A label is examined only when its width reaches the cell height ch. It is then cut
            // at the first prefix j whose width reaches the cell width cw, keeping j - 4
            // characters so the three dots added in onDraw fit. If no prefix reaches cw,
            // truncateAt stays -1.
            if (w >= ch) {
                for (int j = 0; j <= label.length(); j++) {
                    float w1 = textPaint.measureText(label, 0, j);
                    if (w1 >= cw) {
                        item.setTruncateAt(j - 4);
                        break;
                    }
                }
            }
        }

        popup.setWidth(width);
        height = (int) (70 * Settings2.density * rows);
        popup.setHeight(height);

        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popup.setOutsideTouchable(true);
    }

    public final boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The background bitmap is scaled to fill the whole clip area, and it is drawn even when
        // the menu has no items.
        Rect src = new Rect(0, 0, backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
        canvas.drawBitmap(backgroundBitmap, src, canvas.getClipBounds(),
                bitmapPaint);
        canvas.restore();

        if (items.size() == 0) {
            return;
        }

        int ty = (int) -textPaint.ascent();
        for (int j = 1; j <= items.size(); j++) {
            MenuItemData item = (MenuItemData) items.get(j - 1);
            Rect rect = item.getBounds();
            int viewWidth = ((MenuItemData) items.get(j - 1)).getIcon()
                    .getWidth();
            int viewHeight = ((MenuItemData) items.get(j - 1)).getIcon()
                    .getHeight();
            // The icon is centred horizontally, and the icon, the spacing and one line of text are
            // centred together vertically, then moved down 3 pixels. For example, a 105-pixel
            // cell, a 48-pixel icon and 19.5-pixel text give a top 16 + 3 = 19 pixels below the
            // cell top.
            int left = item.getBounds().left
                    + (rect.width() - viewWidth) / 2;
            int top = (int) (item.getBounds().top + (rect.height()
                    - textSize - spacing - viewHeight) / 2.0f) + 3;

            String label = item.getDisplayLabel();
            // The display label is already the cut prefix, so the dots are added only when a cut
            // point is set.
            if (item.getTruncateAt() != -1) {
                label += "...";
            }
            float lw = textPaint.measureText(label);
            int tx = item.getBounds().left
                    + (int) ((rect.width() - lw) / 2.0f);

            int ly = top + viewHeight + spacing + ty;

            // The selection bitmap is stretched over the whole cell and drawn before the icon, so
            // the icon stays on top.
            if (pressedIndex != -1 && item.getId() == pressedIndex) {
                Rect src2 = new Rect(0, 0, selectedBitmap.getWidth(),
                        selectedBitmap.getHeight());
                canvas.drawBitmap(selectedBitmap, src2, rect, bitmapPaint);
            }

            canvas.drawBitmap(item.getIcon(), left, top, bitmapPaint);
            canvas.drawText(label, tx, ly, textPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cells are checked in order and the first one containing the point wins; a touch
                // outside every cell leaves pressedIndex at -1 and redraws with no highlight.
                int x = (int) event.getX();
                int y = (int) event.getY();
                pressedIndex = -1;
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    MenuItemData item = (MenuItemData) iterator.next();
                    if (item.getBounds().contains(x, y)) {
                        pressedIndex = item.getId();
                        break;
                    }
                }
                downX = (int) event.getX();
                downY = (int) event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Distance is measured only between the down point and the up point; moves in
                // between are not tracked.
                int dx = downX;
                int dy = downY;

                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                // treat as a tap only if the finger moved at most 10 pixels
                if (((int) Math.sqrt(Math.pow(eventX - dx, 2)
                            + Math.pow(eventY - dy, 2)) <= 10)
                        && pressedIndex != -1) {
                    MenuActionHandler.getInstance();
                    // Cases are keyed by drawable resource ids, so an item whose id matches none
                    // of them does nothing and the menu stays open.
                    switch (pressedIndex) {
                        case R.drawable.popmenu_import:
                            GOBook.getInstance().startActivity(
                                    new Intent(GOBook.getInstance(),
                                        DirBrowser.class));
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_download:
                            Intent intent = new Intent(GOBook.getInstance(),
                                    Bookstore.class);
                            intent.putExtra("pagetag", "dlmanager");
                            GOBook.getInstance().startActivity(intent);
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_skin:
                            GOBook.mainScreen.sendMessageId(51);
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_systemset:

                            GOBook.mainScreen.sendMessageId(50);
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_more:
                            getInstance(GOBook.getInstance()).show(
                                    GOBook.mainScreen, 1);
                            break;
                        case R.drawable.popmenu_back:
                            getInstance(GOBook.getInstance()).show(
                                    GOBook.mainScreen, 0);
                            break;
                        case R.drawable.popmenu_help:
                            GOBook.mainScreen.sendMessageId(49);
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_share:
                            Intent is = new Intent(Intent.ACTION_SEND);
                            is.setType("text/plain");
                            is.putExtra(Intent.EXTRA_SUBJECT,
                                    GOBook.instance.getResources().getString(
                                        R.string.share_title));
                            is.putExtra(Intent.EXTRA_TEXT, GOBook.instance
                                    .getResources().getString(
                                        R.string.share_context));
                            // Any exception from starting the share chooser is dropped, and the
                            // menu is hidden either way.
                            try {
                                GOBook.instance.startActivity(Intent
                                        .createChooser(is, GOBook.instance
                                            .getResources().getString(
                                                R.string.receivebox_share)));
                            } catch (Exception e) {
                            }
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_update:
                            UpdateChecker.getInstance().checkUpdate();
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_feedback:
                            MenuActionHandler.sendFeedbackEmail(GOBook.instance, null,
                                    "", true);
                            getInstance(GOBook.getInstance()).hide();
                            break;
                        case R.drawable.popmenu_exit:
                            GOBook.getInstance().showExitConfirm();
                            getInstance(GOBook.getInstance()).hide();
                            break;
                    }
                }
                // Cleared after every up event, whether or not it was a tap, so the highlight
                // disappears on release.
                pressedIndex = -1;
                invalidate();
                break;
        }
        // The base class still sees every event, but this view always reports the event as
        // consumed.
        super.onTouchEvent(event);
        return true;
    }

}
