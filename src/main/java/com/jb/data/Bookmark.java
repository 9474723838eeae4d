/*
 * Holds one bookmark or note: its group, content, creation time, note and type, plus id, chapter,
 * icon and brief that callers set directly.
 */
package com.jb.data;

public final class Bookmark {
    public byte type;

    public int groupId;
    public String content;
    public String createdAt;
    public String id;
    public String note;

    public String chapter;
    public String icon;
    public String brief;

    public Bookmark() {
        this.type = 1;
    }
    /**
     * type first takes the default 1 and then the passed value. The three-argument form always
     * ends with type 2 and groupId 0.
     */
    public Bookmark(int groupId, String content, String createdAt, String note, byte type) {
        this.type = 1;
        this.groupId = groupId;
        this.content = content;
        this.createdAt = createdAt;
        this.note = note;
        this.type = type;
    }
    public Bookmark(String content, String createdAt, String note) {
        this.type = 1;
        this.content = content;
        this.createdAt = createdAt;
        this.note = note;
        this.type = 2;
    }
}
