/*
 * Serializable pair of a name string and an int index.
 */
package com.jb.book.parse;

import java.io.Serializable;

final class BookKey implements Serializable {
	String name = null;
	int index = -1;

	BookKey(String name, int index) {
		this.name = name;
		this.index = index;
	}
}
