/*
 * Holds the zoom, 1.0 at start, with no range check; setZoom() asks the attached DocumentView to
 * redraw, so the stretched drawing follows the new zoom at once.
 */
package org.lanreren.core.models;

import org.lanreren.core.DocumentView;

/**
 * Zoom model: the zoom factor (1.0 = page width fits the view) and the view that shows it.
 */
public final class ZoomModel {
    private float zoom = 1.0f;
    private DocumentView listener;

    public final void setView(DocumentView view) {
        listener = view;
    }

    public final float getZoom() {
        return zoom;
    }

    public final void setZoom(float value) {
        zoom = value;
        if (listener != null) {
            listener.invalidate();
        }
    }
}
