/*
 * Runnable whose run() hands the stored activity to BaseViewerActivity.hideTip.
 */
package org.lanreren.core;

/**
 * 隐藏提示信息任务
 */
final class HideTipTask implements Runnable {
    private final BaseViewerActivity activity;

    HideTipTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        BaseViewerActivity.hideTip(activity);
    }
}
