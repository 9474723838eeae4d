package com.jb.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.tipmenu.Tip_BackLight;
import com.jb.ui.menu.menuReading.tipmenu.Tip_Magnify;
import com.jb.ui.menu.menuReading.tipmenu.Tip_Pro_PDF;
import com.jb.ui.menu.menuReading.tipmenu.Tip_SetFont;
import com.jb.ui.menu.menuReading.tipmenu.Tip_SetLight;
import com.jb.ui.menu.menuReading.tipmenu.Tip_SetProgress;
import com.jb.ui.skin.SkinManager;

/**
 * A panel that shows one settings tip at a time, inflated from a layout chosen by a type code.
 * showTip clears the old child and both tip fields first, so at most one of proPdfTip and lightTip
 * is set, and only for its own type. refreshLight works only while the light tip is showing.
 * onTouchEvent returns true, so touches on the panel are consumed here and not passed to its
 * parent.
 */
public class TipMenu_R extends RelativeLayout {
    private ReadingMenu controller;
    public Tip_Pro_PDF proPdfTip;
    private int height;
    private LayoutInflater inflater;
    public Tip_SetLight lightTip;

    public TipMenu_R(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        setBackgroundDrawable(SkinManager.getSkinDrawable(context, "pm_child_bg", R.drawable.pm_child_bg));
    }

    public final void refreshLight() {
        // Does nothing unless the light tip (type 2) is the one showing.
        if (lightTip != null) {
            lightTip.setup();
            if (lightTip.progressBar != null) {
                // The slider is moved to GOBook.originalBrightness and redrawn.
                lightTip.progressBar.setFontPosition(GOBook.originalBrightness);
                lightTip.progressBar.invalidate();
            }
        }
    }

    public final void showTip(int type, ReadingMenu controller) {
        this.controller = controller;
        removeAllViews();
        // Cleared so a tip that is no longer shown cannot be reached through these fields.
        proPdfTip = null;
        lightTip = null;
        Tip_SetProgress tip;
        switch (type) {
            // Codes: 0 progress, 1 PDF progress, 2 light, 3 magnify, 4 backlight, 5 font; any
            // other code leaves the panel empty.
            case 0:
                tip = (Tip_SetProgress) inflater.inflate(R.layout.item_menu_pro, null, false);
                tip.setup();
                addView(tip);
                return;
            case 1:
                ReadingMenu controller2 = this.controller;
                proPdfTip = (Tip_Pro_PDF) inflater.inflate(R.layout.item_menu_pro_pdf, null, false);
                // The PDF progress tip gets the controller passed to showTip.
                proPdfTip.bind(controller2);
                addView(proPdfTip);
                return;
            case 2:
                lightTip = (Tip_SetLight) inflater.inflate(R.layout.item_menu_light, null, false);
                // bind comes before setup so the light tip has its controller when it sets itself
                // up.
                lightTip.bind(this.controller);
                lightTip.setup();
                addView(lightTip);
                return;
            case 3:
                // The magnify and backlight tips are added as inflated, with no bind or setup call
                // here.
                addView((Tip_Magnify) inflater.inflate(R.layout.item_menu_magnify, null, false));
                return;
            case 4:
                addView((Tip_BackLight) inflater.inflate(R.layout.item_menu_backlight, null, false));
                return;
            case 5:
                Tip_SetFont setFont = (Tip_SetFont) inflater.inflate(R.layout.item_menu_fontset, null, false);
                setFont.setup();
                addView(setFont);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        height = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
