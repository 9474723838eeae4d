/*
 * Holds the page index, 0 at start, with one listener that setListener() replaces;
 * setCurrentPage() stores the value without a range check and notifies on every call, even for the
 * same page.
 */
package org.lanreren.core.models;

import org.lanreren.core.events.CurrentPageListener;

/**
 * Current-page model: holds the shown page and tells its listener when it changes.
 */
public final class CurrentPageModel {
    private CurrentPageListener listener;
    private int page = 0;

    public final void setListener(CurrentPageListener l) {
        listener = l;
    }

    public final int getCurrentPage() {
        return page;
    }

    public final void setCurrentPage(int value) {
        page = value;
        if (listener != null) {
            listener.currentPageChanged();
        }
    }
}
