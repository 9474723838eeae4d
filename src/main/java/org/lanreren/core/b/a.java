package org.lanreren.core.b;

import org.lanreren.core.l;

/**
 * Zoom model: the zoom factor (1.0 = page width fits the view) and the view that shows it.
 */
public final class a {
    private float zoom = 1.0f;
    private l listener;

    public final void a(l view) {
        listener = view;
    }

    public final float a() {
        return zoom;
    }

    public final void a(float value) {
        zoom = value;
        if (listener != null) {
            listener.invalidate();
        }
    }
}
