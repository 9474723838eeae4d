/*
 * Holder filled by DocumentView.render(); zoom stays 0 until the first render, and
 * DocumentView.scale() treats 0 as no stretch.
 */
package org.lanreren.core;

import android.graphics.Bitmap;

/**
 * One page of the document as the page view shows it: its index, the zoom it was rendered at and
 * the rendered bitmap (null until decoded, or after it was recycled).
 */
public final class Page {
    public final int index;
    float zoom;
    public Bitmap bitmap;

    Page(int page) {
        index = page;
    }
}
