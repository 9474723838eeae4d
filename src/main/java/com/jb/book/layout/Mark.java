/*
 * Plain mutable holder for one marked range of a layout block; the constructor stores its values
 * exactly as passed, and every field stays public for direct edits.
 */
package com.jb.book.layout;

/**
 * A highlight or note on a LayoutBlock: character range [start, end] within the block, its colour
 * (-1 for the live selection), the note text and the note id (-1 for the live selection).
 */
public final class Mark {
	public int start;
	public int end;
	public int color;
	public String label;
	public int id;

	public Mark(int start, int end, int color, String label, int id) {
		this.start = start;
		this.end = end;
		this.color = color;
		this.label = label;
		this.id = id;
	}
}
