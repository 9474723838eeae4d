package com.jb.book.parse.model;

public final class Marker {
	/**
	 * -1 marks a position that has not been set.
	 */
	public int start = -1;
	public int end = -1;
	public int depth = -1;
	public int column = -1;
	public int row = -1;
	public int type;
	public Object payload;

	public Marker() {
	}

	public Marker(int id, int refid, int endpos, int type, Object param1) {
		this.start = id;
		this.end = refid;
		this.depth = endpos;
		this.type = type;
		this.payload = param1;
	}

	/**
	 * Other type values, such as 0, match neither this check nor isOddType.
	 */
	public final boolean isEvenType() {
		return type == 2 || type == 4;
	}

	public final boolean isOddType() {
		return type == 1 || type == 3;
	}
}
