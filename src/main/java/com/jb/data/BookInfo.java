/*
 * Holds a book's title, author, count, extra text and sort index, plus a sourceName that callers
 * set directly. The five-argument constructor sets every private value. Afterwards only title and
 * author have setters, and resetCount can zero the count.
 */
package com.jb.data;

public final class BookInfo {
    public String sourceName;
    private int count;
    private String title;
    private String author;
    private String extra;
    private int sortIndex;

    public BookInfo() {
    }

    public BookInfo(String title, String author, int count, String extra, int sortIndex) {
        this.extra = extra;
        this.sortIndex = sortIndex;
        this.title = title;
        this.author = author;
        this.count = count;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final int getCount() {
        return count;
    }

    /**
     * This is the only way to change count after construction; extra and sortIndex stay as
     * constructed.
     */
    public final void resetCount() {
        count = 0;
    }

    public final String getExtra() {
        return extra;
    }

    public final int getSortIndex() {
        return sortIndex;
    }
}
