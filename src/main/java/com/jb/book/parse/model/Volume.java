package com.jb.book.parse.model;

import java.util.LinkedList;
import java.util.List;

public final class Volume {
	public int id;
	/**
	 * Starts empty, so callers can add entries without a null check.
	 */
	public List entries = new LinkedList();
}
