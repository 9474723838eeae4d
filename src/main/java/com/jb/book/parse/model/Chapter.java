package com.jb.book.parse.model;

import java.util.ArrayList;
import java.util.List;

public final class Chapter {
	public int index;
	private String name;
	private String label;
	private int level;
	public List items = new ArrayList();

	public Chapter() {
	}

	/**
	 * desc is stored as the chapter index and href as the label.
	 */
	public Chapter(int desc, String name, String href, int level) {
		this.index = desc;
		this.name = name;
		this.label = href;
		this.level = level;
	}

	/**
	 * index is a position in items, not this chapter's index field.
	 */
	public final void removeAt(int index) {
		this.items.remove(index);
	}

	public final void addSegment(Segment e) {
		this.items.add(e);
	}
}
