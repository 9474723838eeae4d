package org.lanreren.core;

import android.os.Handler;

/**
 * The viewer's UI handler; it takes no messages of its own.
 */
final class f extends Handler {
    private final BaseViewerActivity activity;

    f(BaseViewerActivity activity) {
        this.activity = activity;
    }
}
