/*
 * Serializable snapshot of a scanned UMD file, written to the cache and read back as one object.
 */
package com.jb.book.parse;

import java.io.Serializable;
import java.util.Vector;

/**
 * What UmdBook keeps of a scanned UMD file in its cache, so a reopened book is not scanned again.
 */
final class UmdState implements Serializable {
	byte format;
	String[] headers;
	long size;
	long resetOffset;
	String[] chapterTitles;
	Vector blockOffsets;
	int[] chapterOffsets;

	/**
	 * Keeps the given arrays and vector themselves, so later changes the caller makes to them show
	 * up here.
	 */
	UmdState(byte format, String[] headers, long size, long resetOffset,
			String[] chapterTitles, Vector blockOffsets, int[] chapterOffsets) {
		this.format = format;
		this.headers = headers;
		this.size = size;
		this.resetOffset = resetOffset;
		this.chapterTitles = chapterTitles;
		this.blockOffsets = blockOffsets;
		this.chapterOffsets = chapterOffsets;
	}
}
