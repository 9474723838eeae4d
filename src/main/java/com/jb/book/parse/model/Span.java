package com.jb.book.parse.model;

/**
 * Pairs a start and end position with an attached value.
 */
public final class Span {
	public int start;
	public int end;
	public Object value;

	public Span(int begin, int end, Object range) {
		this.start = begin;
		this.end = end;
		this.value = range;
	}
}
