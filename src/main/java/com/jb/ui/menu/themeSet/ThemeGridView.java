/*
 * Grid of themes for the day or night list on the settings page. setDayMode points themes at one
 * of ThemeManager's live lists and builds a new adapter; init supplies the page whose handler
 * receives download updates, plus the item click listener. selectedIndex names the entry that
 * applySelectedTheme stores as the chosen id in Settings2 and that downloadOrRemove starts or
 * cancels. A touch that lands while the theme popup is open only closes the popup.
 */
package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.jb.book.page.PageState;
import com.jb.book.config.Settings2;
import com.jb.ui.menu.systemSet.SystemSetPage;

import java.io.File;
import java.util.ArrayList;

public class ThemeGridView extends GridView {
    /**
     * Set by each constructor, so it refers to the most recently built grid.
     */
    public static ThemeGridView instance;
    public static String themeDir = File.separator + "sdcard/GOBook/ReadTheme";
    SystemSetPage settingsPage;
    private Context context;
    private ThemeAdapter adapter;
    /**
     * Not a copy: the same list ThemeManager edits, so updateTheme's changes show after refresh.
     */
    ArrayList themes;
    boolean dayMode;
    int selectedIndex = 0;
    private boolean touchConsumed = false;
    /**
     * Shared by the adapter and reset before each thumbnail is scaled.
     */
    Matrix matrix = new Matrix();

    public ThemeGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        instance = this;
    }

    public final void applySelectedTheme() {
        PageState pageState;
        if (this.dayMode) {
            // selectedIndex must be a valid position in the current list, else get throws
            // IndexOutOfBoundsException.
            pageState = (PageState) ThemeManager.getInstance().dayThemes.get(this.selectedIndex);
            Settings2.pageStep = pageState.wordCount;
        } else {
            pageState = (PageState) ThemeManager.getInstance().nightThemes.get(this.selectedIndex);
            Settings2.pageRatio = pageState.wordCount;
        }
        refresh();
    }

    public final void init(SystemSetPage systemSetPage, Context context) {
        this.context = context;
        this.settingsPage = systemSetPage;

        setOnItemClickListener(new ThemeItemClickListener(this, context));
    }

    public final void setDayMode(boolean z) {
        this.dayMode = z;
        if (this.dayMode) {
            this.themes = ThemeManager.getInstance().dayThemes;
        } else {
            this.themes = ThemeManager.getInstance().nightThemes;
        }
        this.adapter = new ThemeAdapter(this, getContext());
        setAdapter(this.adapter);
    }

    public final void downloadOrRemove() {
        PageState pageState;
        if (this.dayMode) {
            pageState = (PageState) ThemeManager.getInstance().dayThemes.get(this.selectedIndex);
        } else {
            pageState = (PageState) ThemeManager.getInstance().nightThemes.get(this.selectedIndex);
        }
        // dirty works as a toggle: the first call marks the entry and runs ThemeDownloadTask on a
        // new thread; a second call clears it and cancels the running transfer through
        // pageState.theme, if one exists.
        if (!pageState.dirty) {
            pageState.dirty = true;
            File file = new File(themeDir);
            new Thread(new ThemeDownloadTask(this, pageState, file)).start();
            return;
        }
        pageState.dirty = false;
        if (pageState.theme != null) {
            pageState.theme.cancel();
        }
    }

    public final void refresh() {
        // Needs setDayMode first, since the adapter is created there; notifyDataSetChanged rebinds
        // every visible cell.
        this.adapter.notifyDataSetChanged();
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean onTouchEvent;
        switch (motionEvent.getAction()) {
            case 0:
                // ACTION_DOWN while the popup is open closes it and swallows the whole gesture, so
                // the same tap does not also pick an item; touchConsumed carries that choice
                // through MOVE (2) and UP (1).
                if (ThemePopMenu.getInstance(this.context, ThemePopMenu.mode).popupWindow.isShowing()) {
                    this.touchConsumed = true;
                    ThemePopMenu.getInstance(this.context, ThemePopMenu.mode).popupWindow.dismiss();
                    onTouchEvent = true;
                    break;
                }
                this.touchConsumed = false;
                if (!this.touchConsumed) {
                    onTouchEvent = super.onTouchEvent(motionEvent);
                    break;
                }
                onTouchEvent = true;
                break;
            case 1:
                if (!this.touchConsumed) {
                    onTouchEvent = super.onTouchEvent(motionEvent);
                    break;
                }
                onTouchEvent = true;
                break;
            case 2:
                if (!this.touchConsumed) {
                    onTouchEvent = super.onTouchEvent(motionEvent);
                    break;
                }
                onTouchEvent = true;
                break;
            default:
                onTouchEvent = super.onTouchEvent(motionEvent);
                break;
        }
        return onTouchEvent;
    }
}
