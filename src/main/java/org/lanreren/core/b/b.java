package org.lanreren.core.b;

import org.lanreren.core.events.DecodingProgressListener;

/**
 * Decoding-progress model: passes the number of pages being decoded to its listener.
 */
public final class b {
    private DecodingProgressListener listener;

    public final void a(DecodingProgressListener l) {
        listener = l;
    }

    public final void a(int decoding) {
        if (listener != null) {
            listener.decodingProgressChanged(decoding);
        }
    }
}
