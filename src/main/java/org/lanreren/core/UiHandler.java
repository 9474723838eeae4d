/*
 * Handler that only keeps the activity; built without a Looper argument, it binds to the looper of
 * the thread that constructs it.
 */
package org.lanreren.core;

import android.os.Handler;

/**
 * The viewer's UI handler; it takes no messages of its own.
 */
final class UiHandler extends Handler {
    private final BaseViewerActivity activity;

    UiHandler(BaseViewerActivity activity) {
        this.activity = activity;
    }
}
