/*
 * LayoutBlock holds one laid-out unit of a book page: a run of text [start, end) in one paragraph
 * with its segments, a Bitmap image, or a Span standing in for an image that could not be shown.
 * At construction, a text block gets marks from each style entry whose chapter range and offsets
 * overlap it; marks can later be added, found, removed or picked by id. An image block owns its
 * Bitmap: setImage keeps the old content so restoreImage can recycle the bitmap and put that
 * content back as kind 4, while recycleImage just frees it.
 */
package com.jb.book.layout;

import android.graphics.Bitmap;

import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.ParaStyle;
import com.jb.book.parse.model.Span;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * grouped text, or image
 */
public final class LayoutBlock implements Cloneable {
	public int chapter;// 文件的索引，多文件时需要
	/**
	 * 段落索引
	 */
	public int paragraph;
	public int kind;// 1, 2 : text, 3 : image, 4 : error image
	/** text [start, end) */
	public int start;
	int end;
	/**
	 * for image, render Bitmap; for error image, Span
	 */
	public Object content;
	public float lineWidth;
	public float ratio;
	public float padLeft = 0f;
	public float padTop = 0f;
	/** text segments */
	public List segments = null;
	/** list of Mark, or null */
	public Object marks = null;
	public boolean selected = false;
	/** for previous image */
	private Object previousImage;

	public LayoutBlock(int chapter, int paragraph, int start, int end,
			float lineWidth, ParaStyle cs, List segments) {
		this.chapter = chapter;
		this.paragraph = paragraph;
		this.kind = 1;
		this.start = start;
		this.end = end;
		this.lineWidth = lineWidth;
		this.segments = segments;
		// applyStyles reads chapter, start and end, so it must run after those fields are
		// assigned.
		applyStyles(cs);
	}

	public LayoutBlock(int chapter, int paragraph, Bitmap image, float ratio,
			float lineWidth, int end) {

		this.chapter = chapter;
		this.paragraph = paragraph;
		this.kind = 3;
		this.content = image;
		this.ratio = ratio;
		this.lineWidth = lineWidth;
		this.end = end;
	}

	/** image , error image */
	public LayoutBlock(int chapter, int paragraph, Span format, float ratio,
			float lineWidth) {
		this.chapter = chapter;
		this.paragraph = paragraph;
		this.kind = 4;
		this.content = format;
		this.ratio = ratio;
		this.lineWidth = lineWidth;
	}

	/**
	 * 通过样式添加标记
	 * */
	private void applyStyles(ParaStyle cs) {
		if (cs == null || cs.entries == null) {
			return;
		}

		// Each entry bounds a chapter range by wordCount and pageCount, with fileSize as the start
		// offset and startIndex as the end offset; every mark stores offsets relative to start,
		// and its second argument is an end offset.
		for (BookInfo style : (List<BookInfo>) cs.entries) {
			if (chapter < style.wordCount || chapter > style.pageCount)
				continue;
			// Entry inside one chapter: the mark covers max(start, fileSize) to min(end,
			// startIndex). For example, start 10, end 30, fileSize 15 and startIndex 25 give
			// addMark(5, 15, ...).
			if (style.wordCount == style.pageCount) {
				if (start <= style.fileSize && end > style.fileSize) {
					if (end <= style.startIndex) {
						addMark(style.fileSize - start, end - start,
								style.endIndex, style.path, style.id);
					} else {
						addMark(style.fileSize - start, style.startIndex
								- start, style.endIndex, style.path, style.id);
					}
				} else if (start > style.fileSize && start < style.startIndex) {
					if (end < style.startIndex) {
						addMark(0, end - start, style.endIndex, style.path,
								style.id);
					} else {
						addMark(0, style.startIndex - start, style.endIndex,
								style.path, style.id);
					}
				}
			} else if (chapter == style.wordCount && chapter < style.pageCount) {
				if (start <= style.fileSize && end > style.fileSize) {
					addMark(style.fileSize - start, end - start,
							style.endIndex, style.path, style.id);
				} else if (start > style.fileSize) {
					addMark(0, end - start, style.endIndex, style.path,
							style.id);
				}
			} else if (chapter > style.wordCount && chapter == style.pageCount) {
				if (start <= style.startIndex) {
					if (end <= style.startIndex) {
						addMark(0, end - start, style.endIndex, style.path,
								style.id);
					} else {
						addMark(0, style.startIndex - start, style.endIndex,
								style.path, style.id);
					}
				}
			} else if (chapter > style.wordCount && chapter < style.pageCount) {
				addMark(0, end - start, style.endIndex, style.path, style.id);
			}
		}
	}
	public final Mark addMarkAt(int index, int textLength) {
		// A mark added this way has pixel position -1, a null path and id -1.
		return this.addMark(index, textLength, -1, null, -1);
	}
	/**
	 * Adds a mark to this block.
	 *
	 * @return the new mark
	 */
	public final Mark addMark(int index, int linePos, int pixelPos,
			String path, int id) {
		// The list is created lazily, and removeMark sets it back to null once it is empty, so
		// null means the block has no marks.
		if (marks == null) {
			marks = new LinkedList();
		}
		Mark mark = new Mark(index, linePos, pixelPos, path, id);
		((List) marks).add(mark);
		return mark;
	}
	public final void setImage(Bitmap image) {
		this.previousImage = this.content;
		this.content = image;
		this.kind = 3;
	}
	public final void copyFrom(LayoutBlock other) {
		this.end = other.end;
		this.chapter = other.chapter;
		this.content = other.content;
		this.lineWidth = other.lineWidth;
		this.selected = other.selected;
		// copyFrom shares the marks list and content with other; segments are not copied.
		this.marks = other.marks; 
		this.previousImage = other.previousImage;
		this.paragraph = other.paragraph;
		this.kind = other.kind;
		ratio = other.ratio;
		padLeft = other.padLeft;
		padTop = other.padTop;
		start = other.start;
	}
	public final boolean isText() {
		return 1 == kind || 2 == kind;
	}
	public final boolean removeMark(int anchor) {
		if (this.marks == null) {
			return false;
		}
		// addMark only ever creates a LinkedList. Only the first mark with a matching id is
		// removed.
		LinkedList mark = (LinkedList) this.marks;
		int count = mark.size();
		for (int i = 0; i < count; ++i) {
			if (anchor == ((Mark) mark.get(i)).id) {
				mark.remove(i);
				if (mark.size() == 0) {
					this.marks = null;
				}
				return true;
			}
		}
		return false;
	}
	public final Mark findMark(int anchor) {
		int i, count;
		if (this.marks == null) {
			return null;
		} else {
			LinkedList mark = (LinkedList) this.marks;
			count = mark.size();
			for (i = 0; i < count; ++i) {
				Mark m = (Mark) mark.get(i);
				if (anchor == m.id) {
					return m;
				}
			}
			return null;
		}
	}
	public final boolean isImage() {
		return 3 == kind || 4 == kind;
	}
	public final Mark pickMark(int anchor) {
		Mark result = null;
		if (marks != null) {
			for (Iterator it = ((List) marks).iterator(); it.hasNext();) {
				Mark mark = (Mark) it.next();
				// Any mark replaces a result that has no label or has the anchor id. A result is
				// also replaced by a labelled, non-anchor mark that starts earlier. With A(start
				// 5, label, id 1) and B(start 2, label, id 2) and anchor 3, B wins.
				if (result == null
						|| null == result.label
						|| result.label.length() <= 0
						|| result.id == anchor
						|| (result.start > mark.start && null != mark.label
								&& mark.label.length() > 0 && mark.id != anchor)) {
					result = mark;
				}
			}
		}
		return result;
	}
	public final void recycleImage() {
		// The kind stays 3 while the content becomes null, so a later restoreImage call does
		// nothing.
		if (3 == kind && content != null) {
			Bitmap b=(Bitmap) content;
			if(!b.isRecycled())
			b.recycle();
			this.content = null;
		}
	}
	@Override
	public final Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	public final void restoreImage() {
		// The current bitmap is recycled, and the content saved by setImage becomes the content of
		// a kind-4 block.
		if (3 == kind && content != null) {
			kind = 4;
			Bitmap b=(Bitmap) content;
			if(!b.isRecycled())
			b.recycle();
			this.content = previousImage;
			
		}
	}
	public final String getText() {
		String text = "";
		// The text is built from the text of each PositionInfo in order. Image blocks and blocks
		// with null segments give "".
		if ((kind == 1 || kind == 2)&&segments!=null) {

			for (Iterator it = segments.iterator(); it.hasNext();) {
				PositionInfo pos = (PositionInfo) it.next();
				text += pos.text;
			}
		}
		return text;
	}
}
