/*
 * A list entry of type 1 for a label: id, title, description and a count starting at 0.
 */
package com.jb.data;

public final class Label extends ListItem {
    public int id;
    public String title;
    public int count;
    private String description;

    public Label(String title) {
        super((byte) 1);
        this.count = 0;
        this.id = 0;
        this.title = title;
    }
    /**
     * Leaves id at its default 0 and does not store marker.
     */
    public Label(String title, byte marker) {
        super((byte) 1);
        this.count = 0;
        this.title = title;
    }
    public Label(int id, String title, String description) {
        super((byte) 1);
        this.count = 0;
        this.id = id;
        this.title = title;
        this.description = description;
    }
}
