package com.jb.book.parse.model;

public final class BookInfo {
	public int id;
	public String title;
	public String author;
	public int wordCount;
	public int pageCount;
	public int fileSize;
	private float scale;
	private int lastPage;
	private int lastOffset;
	public int startIndex;
	public int endIndex;
	public String path;

	/**
	 * imageCount is stored as pageCount, inflatedSize as fileSize, offset as startIndex and
	 * currentIndex as endIndex.
	 */
	public BookInfo(int id, String title, String author, int words,
			int imageCount, int inflatedSize, float compression, int offset  , int currentIndex,
			String filePath) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.wordCount = words;
		this.pageCount = imageCount;
		this.fileSize = inflatedSize;
		this.scale = compression;
		// -1 means no reading position has been saved yet.
		this.lastPage = -1;
		this.lastOffset = -1;
		this.startIndex = offset;
		this.endIndex = currentIndex;
		this.path = filePath;
	}
}
