/*
 * Maps FB2 tag names to fixed integer codes through a table built once, when the class loads.
 */
package com.jb.book.parse.cache;

import java.util.HashMap;

/**
 * Codes of the FB2 tags the content listeners act on; any other tag is 0.
 */
final class TagTable {
	private static final String[] NAMES = { "body", "section", "title", "p", "v", "subtitle",
			"text-author", "td", "th", "empty-line", "book-title", "coverpage", "image", "binary",
			"description" };
	// the paragraphs (p, v, subtitle, text-author, td, th) share code 4
	private static final int[] CODES = { 1, 2, 3, 4, 4, 4, 4, 4, 4, 8, 9, 12, 23, 24, 35 };
	private static final HashMap TABLE = new HashMap();

	static {
		for (int i = 0; i < NAMES.length; i++) {
			TABLE.put(NAMES[i], Integer.valueOf(CODES[i]));
		}
	}

	/**
	 * The match is exact and case-sensitive: "td" gives 4, but "TD" or a prefixed name gives 0.
	 */
	static int lookup(String tag) {
		Integer code = (Integer) TABLE.get(tag);
		return code == null ? 0 : code.intValue();
	}
}
