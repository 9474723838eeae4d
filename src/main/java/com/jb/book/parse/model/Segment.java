package com.jb.book.parse.model;

public final class Segment {
	public int markId;
	public String text;
	public String timeStamp;
	public int chapterId;
	public int charIndex;
	public float progress;
	public int segmentId;

	/**
	 * Every value is stored as given in the field of the same name.
	 */
	public Segment(int markId, String text, String timeStamp, int chapterId,
			int charIndex, float progress, int segmentId) {
		this.markId = markId;
		this.text = text;
		this.timeStamp = timeStamp;
		this.chapterId = chapterId;
		this.charIndex = charIndex;
		this.progress = progress;
		this.segmentId = segmentId;
	}
}
