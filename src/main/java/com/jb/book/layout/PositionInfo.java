/*
 * Pairs a text with a progress value; the constructor leaves ratio at 0.
 */
package com.jb.book.layout;

public final class PositionInfo {
    public String text = null;
    public float ratio = 0;
    public float progress = 0;

    public PositionInfo(String data, float diff) {
        text = data;
        progress = diff;
    }

}
