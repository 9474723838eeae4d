package org.lanreren.core;

/**
 * 隐藏提示信息任务
 */
final class s implements Runnable {
    private final BaseViewerActivity activity;

    s(BaseViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        BaseViewerActivity.hideTip(activity);
    }
}
