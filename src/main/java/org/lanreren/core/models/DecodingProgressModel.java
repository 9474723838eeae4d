/*
 * Stores no count: setDecodingCount() goes straight to the single listener on the calling thread,
 * and counts sent before a listener is set are lost.
 */
package org.lanreren.core.models;

import org.lanreren.core.events.DecodingProgressListener;

/**
 * Decoding-progress model: passes the number of pages being decoded to its listener.
 */
public final class DecodingProgressModel {
    private DecodingProgressListener listener;

    public final void setListener(DecodingProgressListener l) {
        listener = l;
    }

    public final void setDecodingCount(int decoding) {
        if (listener != null) {
            listener.decodingProgressChanged(decoding);
        }
    }
}
