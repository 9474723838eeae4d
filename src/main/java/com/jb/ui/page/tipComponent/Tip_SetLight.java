/*
 * The light settings panel. It holds a continuous brightness slider, a four-step backlight slider
 * in mode 1, and day and night buttons whose highlight follows BookSettings.themeMode. activate
 * sets Tip_Set.activeType to 0 so both sliders act on brightness. It then reloads and reapplies
 * the current theme's brightness and restores the backlight step.
 */
package com.jb.ui.page.tipComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import com.jb.book.config.BookSettings;
import com.jb.gobook.R;

public class Tip_SetLight extends Tip_Set {
    private M_ProgressBar lightBar;
    private M_ProgressBar backlightBar;
    private Button dayModelButton;
    private Button nightModelButton;
    private ImageView dayBgView;
    private ImageView nightBgView;

    public Tip_SetLight(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void initViews() {
        lightBar = (M_ProgressBar) findViewById(R.id.lightset);
        lightBar.mode = 0;
        backlightBar = (M_ProgressBar) findViewById(R.id.backlight);
        backlightBar.mode = 1;
        dayModelButton = (Button) findViewById(R.id.day_model);
        // The button backgrounds are made fully transparent, so only the separate day and night
        // images show the selection.
        dayModelButton.getBackground().setAlpha(0);
        nightModelButton = (Button) findViewById(R.id.night_model);
        nightModelButton.getBackground().setAlpha(0);
        dayBgView = (ImageView) findViewById(R.id.day_bg);
        nightBgView = (ImageView) findViewById(R.id.night_bg);
        dayModelButton.setOnClickListener(new LightDayClickListener(this));
        nightModelButton.setOnClickListener(new LightNightClickListener(this));
        updateBgVisibility();
    }

    @Override
    public final void activate() {
        activeType = 0;
        syncLightBar();
        backlightBar.restoreStepLevel();
    }

    final void updateBgVisibility() {
        if (BookSettings.themeMode == 0) {
            dayBgView.setVisibility(VISIBLE);
            nightBgView.setVisibility(GONE);
        } else {
            dayBgView.setVisibility(GONE);
            nightBgView.setVisibility(VISIBLE);
        }
    }

    final void syncLightBar() {
        switch (BookSettings.themeMode) {
            case 0:
                // The inverse of applyBrightness: dayLight 140 gives (140 - 25) * 10000 / 230 =
                // 5000. applyBrightness then writes the value back and sets the screen brightness.
                lightBar.setLevel(((BookSettings.dayLight - 25) * 10000) / 230);
                break;
            case 1:
                lightBar.setLevel(((BookSettings.nightLight - 25) * 10000) / 230);
                break;
        }
        lightBar.applyBrightness();
    }
}
