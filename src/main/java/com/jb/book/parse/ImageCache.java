/*
 * Keeps up to three opened BookParser instances in a process-wide singleton, looked up by book id.
 * get returns a cached parser or creates one. A new parser that loads its saved data is cached.
 * Failing that, one with freshly parsed content is cached and saved. When the cache is full, the
 * oldest entry is closed and evicted.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class ImageCache{
	
	private static ImageCache instance = null;
	private List entries;

	public static ImageCache getInstance() {
		
		if ( instance == null ) {

			instance =  new ImageCache();
		}
		return instance;
	}
	
	private ImageCache() { 
		
		entries = new ArrayList(3);
	}

	private void put(BookParser ds) {
		
		// Eviction follows insertion order, because get does not move a hit to the end.
		while ( entries.size() >= 3 ) {
			((BookParser)entries.get(0)).close();
			entries.remove(0);
		}
		
		entries.add(ds);
	}
	
	public static Bitmap decode(int bookID, int fileType, String fileName) {
        BookParser ds = BookParser.create(bookID, fileType, fileName);
        if ( ds == null )
            return null;
        return ds.createCover();
    }
	
	public final BookParser get(int bookID, int fileType, String fileName) {
		
		if ( !BookParser.isPositive(fileType))
			fileType = BookParser.getFileType(fileName);
		
		BookParser ds;
		for (int i = 0; i < entries.size(); ++i) {
			ds = (BookParser)entries.get(i);
			// Hits match on book id only; file type and name are not compared.
			if (ds.bookId == bookID) {				
				return ds;
			}
		}

        ds = BookParser.create(bookID, fileType, fileName);
        if ( ds == null ) {
            return null;
        } else if ( ds.load() ) {
			put(ds);
			return ds;
		} else if ( ds.hasContent() ) {
            put(ds);
            ds.save();
			return ds;
		} else {
			return null;
		}
	}

	public final void clear() {
		while (entries.size() > 0)
		{
			((BookParser)entries.get(0)).close();
			entries.remove(0);
		}
	}

}
