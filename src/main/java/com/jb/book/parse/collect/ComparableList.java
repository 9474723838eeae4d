package com.jb.book.parse.collect;

import java.util.LinkedList;

/**
 * A LinkedList whose addComparable takes only Comparable elements and appends them at the end.
 */
public class ComparableList extends LinkedList {
	public final void addComparable(Comparable comparable) {
		super.add(comparable);
	}
}
