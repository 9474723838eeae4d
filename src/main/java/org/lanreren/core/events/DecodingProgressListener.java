/*
 * DecodingProgressModel relays each count; DocumentView.render() sends 1, then 0.
 */
package org.lanreren.core.events;

/**
 * Told how many pages are being decoded; may be called off the UI thread.
 */
public interface DecodingProgressListener {
    void decodingProgressChanged(int decoding);
}
