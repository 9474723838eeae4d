package com.jb.book.parse.text;

/**
 * All callbacks run on the searcher's worker thread.
 */
public interface SearchListener {
	
	/**
	 * The whole file has been searched.
	 * @param index page index of the search
	 */
	public void onCompleted(int index);

	/**
	 * The search was stopped.
	 * @param index page index of the search
	 * @param lastOffset offset after the last line that was read
	 */
	public void onStopped(int index, long lastOffset);
	
	/**
	 * A matching line was found.
	 * @param lineText text of the line
	 * @param offset offset of the line
	 * @param index page index of the search
	 */
	public void onMatch(String lineText, long offset, int index);

}
