package com.jb.book.parse.text;

/**
 * All callbacks run on the searcher's worker thread.
 */
public interface SearchListener {
	
	/**
	 * The whole file has been searched.
	 * @param bookId id of the book searched
	 */
	public void onCompleted(int bookId);

	/**
	 * The search was stopped.
	 * @param bookId id of the book searched
	 * @param lastOffset offset after the last line that was read
	 */
	public void onStopped(int bookId, long lastOffset);
	
	/**
	 * A matching line was found.
	 * @param lineText text of the line
	 * @param offset offset of the line
	 * @param bookId id of the book searched
	 */
	public void onMatch(String lineText, long offset, int bookId);

}
