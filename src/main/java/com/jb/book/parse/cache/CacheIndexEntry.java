/*
 * Serializable record pairing an owner with an integer index, which defaults to -1, and a string
 * key, which defaults to null.
 */
package com.jb.book.parse.cache;

import java.io.Serializable;

public final class CacheIndexEntry implements Serializable{
	private CacheOwner owner;
	
	public int index = -1;
	public String key = null;
	
	public CacheIndexEntry(CacheOwner owner, int index, String key){
		this.owner = owner;
		this.index = index;
		this.key = key;
	}
}
