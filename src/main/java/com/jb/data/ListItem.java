/*
 * Base for list entries; type tells them apart: 0 book, 1 label, 2 folder.
 */
package com.jb.data;

public abstract class ListItem {
    public byte type;

    public ListItem(byte type) {
        this.type = type;
    }
}
