package com.jb.ui.menu;

/**
 * a callback interface for value change
 */
public interface ItemSelectListener {
    /**
     * invoked when value changed.
     * @param position caller ID
     * @param value argument
     */
    void onSelect(int position, String value);
}
