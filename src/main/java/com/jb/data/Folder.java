/*
 * A list entry of type 2 that carries only a folder name.
 */
package com.jb.data;

public final class Folder extends ListItem {
    public String name;

    public Folder(String name) {
        super((byte) 2);
        this.name = name;
    }
}
