/*
 * Runnable that adds the activity's tipView to the activity's windowManager with the layout built
 * in run(); the view must not already be attached, since WindowManager.addView throws for a view
 * that is already added.
 */
package org.lanreren.core;

import android.view.Gravity;
import android.view.WindowManager;

/**
 * Adds the tip view as a centred, wrap-content overlay that takes no focus or touches.
 */
final class AddTipViewTask implements Runnable {
    private final BaseViewerActivity activity;

    AddTipViewTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, -3);
        lp.gravity = Gravity.CENTER;
        activity.windowManager.addView(activity.tipView, lp);
    }
}
