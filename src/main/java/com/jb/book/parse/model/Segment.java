package com.jb.book.parse.model;

public final class Segment {
	public int offset;
	public String text;
	public String fontName;
	public int lineWidth;
	public int lineHeight;
	public float spacing;
	public int color;

	/**
	 * lWidth and lHeight are stored as lineWidth and lineHeight, and every value is kept as given.
	 */
	public Segment(int offset, String text, String fontName, int lWidth,
			int lHeight, float spacing, int color) {
		this.offset = offset;
		this.text = text;
		this.fontName = fontName;
		this.lineWidth = lWidth;
		this.lineHeight = lHeight;
		this.spacing = spacing;
		this.color = color;
	}
}
