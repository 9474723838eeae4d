package com.jb.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the reading menu's bottom bar as a one-row grid of icons. loadMenu must run before
 * refreshAdapter, because the adapter is created there. onLayout records the width, which the
 * touch listener divides by the item count to map a touch to a column.
 */
public class BottomMenu_R extends GridView {
    private BottomMenuAdapter adapter;
    Context context;
    public ReadingMenu controller;
    private int height;
    public List items = new ArrayList();
    /**
     * -1 means no item is highlighted; loadMenu resets it to -1 for each new menu.
     */
    int selectedIndex = -1;
    /**
     * Zero until the first layout pass.
     */
    int width;

    public BottomMenu_R(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundDrawable(SkinManager.getSkinDrawable(context, "bottommenu_bg", R.drawable.bottommenu_bg));
        setOnTouchListener(new BottomMenuTouchListener(this));
        setBackgroundDrawable(SkinManager.getSkinDrawable(context, "bottommenu_bg", R.drawable.bottommenu_bg));
    }

    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public final void loadMenu(int type, ReadingMenu controller) {
        this.controller = controller;
        selectedIndex = -1;
        // A new list from ReadingMenuItems replaces the old one, so the adapter and the touch
        // listener read the new items.
        items = ReadingMenuItems.createItems(type);
        // One column per item keeps every item in a single row, which the width-based column math
        // in the touch listener depends on.
        setNumColumns(items.size());
        setTranscriptMode(-1);
        adapter = new BottomMenuAdapter(this);
        setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getWidth();
        height = getHeight();
    }
}
