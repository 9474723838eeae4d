/*
 * Lets a drawer attach a numeric value or a text label to a line.
 */
package com.jb.book.page;

public interface Annotator {
	void setValue(int lineIndex, int blockId);
	void setLabel(int lineIndex, String text);
}
