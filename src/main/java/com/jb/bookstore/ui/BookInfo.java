/*
 * Plain data holder for one book entry: cover bitmap, text fields, list position and selection
 * flag, plus the BookstoreAdapter given to its constructor.
 */
package com.jb.bookstore.ui;

import android.graphics.Bitmap;

final class BookInfo {
	public Bitmap cover;
	
	public String title;
	
	public String category;
	
	public String author;
	
	public String url;
	
	public int index;
	
	public boolean selected;
	
	public String description;
	
	private BookstoreAdapter owner;
	
	public BookInfo(BookstoreAdapter owner) {
		this.owner = owner;
	}
}
