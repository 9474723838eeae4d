/*
 * Mutable holder for one book and the notes attached to it; entries starts as an empty list, ready
 * for additions.
 */
package com.jb.book.parse.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A book with its notes and labels; entries holds one BookInfo per note.
 */
public final class ParaStyle {
	public int id;
	public String name;
	public String path;
	public int type;
	public List entries = new LinkedList();

	public ParaStyle(int id, String name, String path, int type) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.type = type;
	}
}
