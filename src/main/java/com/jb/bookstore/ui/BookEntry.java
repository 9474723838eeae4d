/*
 * Holds one feed entry as a list row: the source Entry, its cover bitmap and URL, display strings,
 * and whether the cover came from downloaded image data.
 */
package com.jb.bookstore.ui;

import android.graphics.Bitmap;

import com.jb.bookstore.opds.model.Entry;

final class BookEntry {
    public Entry book;
    public Bitmap cover;
    public String bookId;
    public String coverUrl;
    public String title;
    public String authors;
    public String category;
    public String description;
    /**
     * TypeListView sets this true after decoding a cover and false after recycling it.
     */
    public boolean loaded;
    private float offset=0;
    public BookEntry(){
        this.loaded = false;
    }
    
}
