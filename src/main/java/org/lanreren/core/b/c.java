package org.lanreren.core.b;

import org.lanreren.core.events.CurrentPageListener;

/**
 * Current-page model: holds the shown page and tells its listener when it changes.
 */
public final class c {
    private CurrentPageListener listener;
    private int page = 0;

    public final void a(CurrentPageListener l) {
        listener = l;
    }

    public final int a() {
        return page;
    }

    public final void a(int value) {
        page = value;
        if (listener != null) {
            listener.currentPageChanged();
        }
    }
}
