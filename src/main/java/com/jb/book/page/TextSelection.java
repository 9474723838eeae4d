/*
 * Tracks a reader page's text selection and its saved highlights over a list of LayoutBlock lines,
 * turning touch points into character offsets through each line's PositionInfo segments, whose
 * ratio is the segment's x position. The shared static PageRect selection holds the current range.
 * selectLineAtPoint starts a one-character mark, and the move methods grow or shrink it line by
 * line, finding the in-progress mark on each line with findMark(-1). setValue and setLabel then
 * act on the range: copy, share, recolor, delete, or save it through createHighlight, which stores
 * a bookmark and replaces overlapping older marks. Most state is static, so every instance shares
 * the selection, the drag flags and the handle bitmaps.
 */
package com.jb.book.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.widget.LinearLayout;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.Mark;
import com.jb.book.layout.PositionInfo;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.BookInfo;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextSelection implements Annotator
{
	/**
	 * Height of the start handle bitmap; getHighlightAt uses it as the touch height of each
	 * highlight marker.
	 */
	private static int handleHeight;

	/**
	 * Set only when the knob bitmap loads; updateLoupe uses this width for both sides of the
	 * square loupe.
	 */
	private static int knobWidth;

	private static int knobHeight;

	/**
	 * Width of the start handle bitmap; getHighlightAt only looks for markers inside a strip this
	 * wide at the right edge of viewWidth.
	 */
	public static int handleWidth;

	static int pendingIndex;

	/**
	 * Set by every updateSelectionEdge call and cleared by the constructor.
	 */
	public static boolean dirty;

	private int lineLimit = 3;

	/**
	 * True only when the latest edge update moved the start edge (sel 1).
	 */
	public static boolean startSide;

	protected static int viewWidth;

	protected static int scrollBase;

	/**
	 * Subtracted from a line's padTop in scrollToSelection to get its on-screen position.
	 */
	protected static int scrollY = 0;

	static int pageIndex = 0;

	static boolean isDirtyFlag = false;

	static Bitmap backBuffer = null;

	static Bitmap frontBuffer = null;

	protected List lines;

	/**
	 * -1 means no active selection, and clearSelection does nothing then; isOutsideHandle only
	 * hit-tests the handles when this is 0.
	 */
	protected static int selectionMode = -1;

	/**
	 * Left and right are line indices into lines, top and bottom are inclusive character offsets
	 * within the first and last line, and index is the mark id, -1 for a range not yet saved;
	 * resetSelection sets all five to -1.
	 */
	static PageRect selection = new PageRect();

	/**
	 * Bounds of the lines selectHighlight searches; moveStartHandle also reads startLine's top as
	 * the upper limit for dragging.
	 */
	protected int startLine = 0;

	protected int endLine = 0;

	static String title;

	static Rect bounds;

	/**
	 * Records which handle owns the current drag: each move method sets its own flag and clears
	 * the other, so later moves of the same drag skip the hit test.
	 */
	protected static boolean handleTouched = false;

	protected static boolean moveHandled = false;

	protected static boolean showHandles = true;

	protected static boolean selectionActive = false;

	protected static Paint paint;

	public static boolean enabled;

	static int lastOffset;

	static int lastPosition;

	static int dragHandleHalfWidth;

	protected static int dragHandleHalfHeight;

	static Bitmap dragHandle = null;

	/**
	 * Entries added by addHighlight, each pairing a Mark with the y coordinate of its marker; the
	 * constructor replaces the list.
	 */
	public static List highlights = null;

	public static Bitmap startHandle = null;

	public static Bitmap endHandle = null;

	public static Bitmap cursorHandle = null;

	public static Bitmap knobBitmap = null;

	public static Canvas canvas = null;

	public static Bitmap loupeBitmap = null;

	/**
	 * Loupe geometry rebuilt by updateLoupe: the circular clip, the source square around the touch
	 * and the target square where it is drawn.
	 */
	public static Path loupePath = new Path();

	public static Rect loupeSource = new Rect();

	public static Rect loupeTarget = new Rect();

	/**
	 * Drag distance, in dy units, at which the loupe source reaches its full radius.
	 */
	private static int loupeDistance = 35;

	/**
	 * Vertical gap between the touch point and the loupe.
	 */
	private static int loupeGap = 60;

	/**
	 * The bitmaps are static and fetched from the callback only when missing or recycled, so all
	 * instances share them. Half sizes use a right shift: a 45-pixel handle gives 22. startHandle
	 * must load, since its size is read with no null check, while the knob sizes keep their old
	 * values if knobBitmap is null.
	 */
	public TextSelection()
	{
		scrollY = 0;
		dirty = false;
		if (dragHandle == null || dragHandle.isRecycled())
		{
			dragHandle = ReaderControl.getInstance().callback.getCover(3);
		}
		dragHandleHalfWidth = dragHandle.getWidth() >> 1;
		dragHandleHalfHeight = dragHandle.getHeight() >> 1;
		if (startHandle == null || startHandle.isRecycled())
		{
			startHandle = ReaderControl.getInstance().callback.getCover(4);
		}
		if (endHandle == null || endHandle.isRecycled())
		{
			endHandle = ReaderControl.getInstance().callback.getCover(5);
		}
		if (cursorHandle == null || cursorHandle.isRecycled())
		{
			cursorHandle = ReaderControl.getInstance().callback.getCover(6);
		}
		if (knobBitmap == null || knobBitmap.isRecycled())
		{
			knobBitmap = ReaderControl.getInstance().callback.getCover(7);
		}
		if (knobBitmap != null)
		{
			knobWidth = knobBitmap.getWidth();
			knobHeight = knobBitmap.getHeight();
		}
		handleWidth = startHandle.getWidth();
		handleHeight = startHandle.getHeight();
		// A fresh list on each construction drops the markers registered for earlier instances.
		highlights = new ArrayList();
	}

	/**
	 * Returns the index of the segment that holds charOffset, by summing segment lengths until
	 * they pass it. With lengths 5, 4 and 6, offset 7 gives sums 5 and then 9, so the result is 1.
	 */
	public static int findLineIndex(int charOffset, LayoutBlock block)
	{
		int index = 0;
		List segments = block.segments;
		int count = segments.size();
		for (int i = 0; i < count; i++)
		{
			index += ((PositionInfo) segments.get(i)).text.length();
			if (index > charOffset)
			{
				return i;
			}
		}
		// Offsets past the end map to the last segment; with no segments the result is -1.
		return count - 1;
	}

	/**
	 * Sums the lengths of the segments that start at or left of x and stops at the first one
	 * starting right of it, so the result is the offset just past the character under x. With
	 * one-character segments at ratios 0, 20 and 40 and x 25, it returns 2, and callers subtract 1
	 * to get index 1.
	 */
	private static int getCharOffset(int x, List segments)
	{
		int count = segments.size();
		int index = 0;
		if (segments.size() > 0)
		{
			for (int ix = 0; ix < count; ix++)
			{
				PositionInfo segment = (PositionInfo) segments.get(ix);
				if (x < segment.ratio)
				{
					break;
				}
				index += segment.text.length();
			}
			return index;
		}
		return 0;
	}

	/**
	 * Saves the range as a bookmark and returns its id. Every line from range.left to range.right
	 * must already carry a findMark(-1) mark, because each one is renamed to the new id and label
	 * with no null check.
	 */
	private static int createHighlight(List lines, PageRect range, String label)
	{
		// Only the first 100 characters are kept as the bookmark's summary text.
		String selectedText = getSelectedText(lines, range, 100);
		LayoutBlock startLine = (LayoutBlock) lines.get(range.left);
		LayoutBlock endLine = (LayoutBlock) lines.get(range.right);
		// Start and end become absolute offsets by adding each line's start to the in-line offsets
		// top and bottom.
		BookInfo newBook = ReaderControl.getInstance().addBookmark(selectedText, startLine.chapter,
				endLine.chapter, startLine.start + range.top, startLine.paragraph, endLine.paragraph,
				endLine.start + range.bottom, Settings2.colorText, label, selection);
		applyHighlightColor(Settings2.colorText, lines, range);
		int newId = newBook.id;
		LayoutBlock line = (LayoutBlock) lines.get(range.left);
		for (int i = range.left; i < lines.size(); i++)
		{
			if (i > range.right)
			{
				break;
			}
			line = (LayoutBlock) lines.get(i);
			Mark mark = line.findMark(-1);
			mark.id = newId;
			mark.label = label;
		}
		ReaderControl rc = ReaderControl.getInstance();
		List oldBooks = null;
		// Drop older notes that overlap the new one
		for (int i = range.left; i < lines.size(); i++)
		{
			if (i > range.right)
			{
				break;
			}
			line = (LayoutBlock) lines.get(i);
			LinkedList marks = (LinkedList) line.marks;
			if (marks != null && marks.size() > 0)
			{
				for (int j = 0; j < marks.size(); j++)
				{
					Mark mark = (Mark) marks.get(j);
					int start = mark.start + line.start;
					int end = mark.end + line.start;
					if (mark.id == newId)
					{
						continue;
					}
					// A mark overlaps when its absolute start or end lies inside the new
					// BookInfo's fileSize to startIndex interval; only one end needs to fall
					// inside.
					if ((start >= newBook.fileSize && start <= newBook.startIndex)
							|| (end >= newBook.fileSize && end <= newBook.startIndex))
					{
						if (oldBooks == null)
						{
							oldBooks = new ArrayList();
						}
						int oldId = mark.id;
						oldBooks.add(oldId);
						// Stepping j back after the removal keeps the next mark from being
						// skipped.
						marks.remove(j);
						j--;
						// A mark that spans lines is stored once per line, so the old id is
						// removed from the adjoining lines in both directions until a line lacks
						// it.
						for (int k = i - 1; k >= 0; k--)
						{
							LayoutBlock current = (LayoutBlock) lines.get(k);
							if (current.findMark(oldId) == null)
							{
								break;
							}
							current.removeMark(oldId);
						}
						for (int k = i + 1; k < lines.size(); k++)
						{
							LayoutBlock current = (LayoutBlock) lines.get(k);
							if (current.findMark(oldId) == null)
							{
								break;
							}
							current.removeMark(oldId);
						}
					}
				}
			}
		}
		// oldBooks is still null here when nothing overlapped.
		rc.removeNotes(oldBooks);
		return newBook.id;
	}

	/**
	 * Returns the mark whose marker covers the touch. This needs x in the right-edge strip and y
	 * within handleHeight below a registered marker's y. Otherwise it returns null.
	 */
	protected static Mark getHighlightAt(int x, int y)
	{
		Mark mark = null;
		if (x > viewWidth - handleWidth)
		{
			for (Object obj : highlights)
			{
				Selection selection = (Selection) obj;
				if (y >= selection.index && y < selection.index + handleHeight)
				{
					mark = selection.item;
					break;
				}
			}
		}
		return mark;
	}

	/**
	 * Joins the text from range.top on the first line to range.bottom on the last, with bottom
	 * inclusive. For a single line "abcdef" with top 1 and bottom 3, the result is "bcd". Middle
	 * lines are added whole, and the last line's end is clamped to its length.
	 */
	private static String getSelectedText(List lines, PageRect range, int maxLen)
	{
		int count = lines.size();
		String text = null;
		LayoutBlock line;
		for (int i = range.left; i < count; i++)
		{
			if (i > range.right)
			{
				break;
			}
			line = (LayoutBlock) lines.get(i);
			String lineText = line.getText();
			if (i == range.left)
			{
				if (range.left == range.right)
				{
					text = lineText.substring(range.top, range.bottom + 1);
					break;
				}
				else
				{
					text = lineText.substring(range.top, lineText.length());
				}
			}
			else if (i == range.right)
			{
				text += lineText.substring(0, Math.min(range.bottom + 1, lineText.length()));
				break;
			}
			else
			{
				text += lineText;
			}
		}
		// A maxLen of -1 returns the full text; any other value cuts it to at most that many
		// characters.
		if (maxLen != -1)
		{
			if (maxLen < text.length())
			{
				text = text.substring(0, maxLen);
			}
		}
		return text;
	}

	protected static void invalidateCache()
	{
		ReaderControl.getInstance().callback.onRelease();
	}

	/**
	 * Places the magnifier for a touch at (x, y) with drag distance dy. The target is a
	 * knobWidth-sided square centered on x, drawn with a circular clip. The source is a smaller
	 * square whose radius grows with dy.
	 */
	public static void updateLoupe(int x, int y, int dy)
	{
		int knobHalf = knobWidth >> 1;
		loupeTarget.left = x - knobHalf;
		loupeTarget.right = loupeTarget.left + knobWidth;

		// The loupe goes above the finger when there is room for it. Otherwise it goes below y +
		// dy. With loupeGap 60, knobWidth 100 and dy 10, any y above 120 puts the bottom at y - 60
		// and the top at y - 160.
		if (y > loupeGap + knobHalf + dy)
		{
			loupeTarget.bottom = y - loupeGap;
			loupeTarget.top = y - loupeGap - knobWidth;
		}
		else
		{
			loupeTarget.top = y + dy + loupeGap;
			loupeTarget.bottom = loupeTarget.top + knobWidth;
		}

		loupePath.reset();
		loupePath.addCircle(loupeTarget.left + knobHalf, loupeTarget.top + knobHalf, knobHalf, Path.Direction.CW);

		// The radius scales linearly until dy reaches loupeDistance. With knobHalf 50, dy 14 gives
		// 50 * 14 / 35 = 20, and any dy of 35 or more gives 50.
		int loupeRadius = (int) (knobHalf * ((dy < loupeDistance) ? (float) dy / loupeDistance : 1.0F));
		loupeSource.left = x - loupeRadius;
		loupeSource.right = loupeSource.left + (loupeRadius << 1);
		loupeSource.top = y - loupeRadius + (dy >> 1);
		loupeSource.bottom = loupeSource.top + (loupeRadius << 1);
	}

	/**
	 * Sets color on each mark whose id is range.index on lines left to right. An out-of-range
	 * start or a null list leaves everything unchanged.
	 */
	private static void applyHighlightColor(int color, List lines, PageRect range)
	{
		if (range.left < 0 || lines == null || range.left >= lines.size())
		{
			return;
		}
		LayoutBlock line = (LayoutBlock) lines.get(range.left);
		int index = range.index;
		for (int i = range.left; i < lines.size(); i++)
		{
			if (i > range.right)
			{
				break;
			}
			line = (LayoutBlock) lines.get(i);
			Mark mark = line.findMark(index);
			if (mark != null)
			{
				mark.color = color;
			}
		}
	}

	private static void resetSelection(PageRect range)
	{
		range.right = range.bottom = range.left = range.top = range.index = -1;
	}

	/**
	 * The index is the y position later matched by getHighlightAt.
	 */
	public static void addHighlight(Mark mark, int index)
	{
		highlights.add(new Selection(mark, index));
	}

	/**
	 * Clamps the moved edge and copies it into mark: sel 0 is the end, 1 the start, and 2 both.
	 * With a 10-character end line, a bottom of 15 becomes 9.
	 */
	private static void updateSelectionEdge(List lines, PageRect range, Mark mark, int sel)
	{
		((LayoutBlock) lines.get(range.left)).getText();
		String end = ((LayoutBlock) lines.get(range.right)).getText();
		int newIndex = range.bottom;
		int length = end.length();
		if (sel == 0 || sel == 2)
		{
			range.bottom = Math.min(newIndex, length - 1);
			mark.end = range.bottom;
		}
		if (sel == 1 || sel == 2)
		{
			range.top = Math.max(0, range.top);
			mark.start = range.top;
		}
		dirty = true;
		if (sel == 0)
		{
			startSide = false;
		}
		else
		{
			if (sel == 1)
			{
				startSide = true;
			}
			else
			{
				startSide = false;
			}
		}
	}

	/**
	 * Finds the saved mark under the touch and widens range to every contiguous line carrying its
	 * id. Lines are skipped when they are not kind 1, have no marks, or lie outside the vertical
	 * band from padTop to padTop + lineWidth + lineSpacing.
	 */
	protected static boolean selectAtPoint(int x, int y, List lines, int start, int end,
			PageRect range)
	{
		boolean selectionMade = false;
		for (int i = start; i < lines.size(); i++)
		{
			if (i > end)
			{
				break;
			}
			LayoutBlock line = (LayoutBlock) lines.get(i);
			LinkedList marks = (LinkedList) line.marks;
			int py = (int) line.padTop;
			if (y < py || y < py - Settings2.lineSpacing || y > py + line.lineWidth + Settings2.lineSpacing
					|| line.kind != 1 || marks == null || marks.size() <= 0)
			{
				continue;
			}
			int charIndex = getCharOffset(x, line.segments);
			// One is subtracted to move from getCharOffset's past-the-end offset to the character
			// under x, clamped at 0.
			charIndex = Math.max(0, charIndex - 1);
			for (int j = 0; j < marks.size(); j++)
			{
				Mark mark = (Mark) marks.get(j);
				if (charIndex >= mark.start && charIndex <= mark.end)
				{
					range.index = mark.id;
					int selectedId = mark.id;
					range.left = i;
					range.top = mark.start;
					range.right = i;
					range.bottom = mark.end;
					// Walk back to the first line carrying this mark
					boolean selected = false;
					Mark firstMark = mark;
					int k;
					for (k = i - 1; k >= 0; k--)
					{
						LayoutBlock currentLine = (LayoutBlock) lines.get(k);
						Mark currentMark = currentLine.findMark(selectedId);
						if (currentMark == null)
						{
							range.left = k + 1;
							range.top = firstMark.start;
							selected = true;
							break;
						}
						firstMark = currentMark;
					}
					if (!selected && firstMark != null)
					{
						range.left = k + 1;
						range.top = firstMark.start;
					}
					// Walk forward to the last line carrying this mark
					selected = false;
					for (k = i + 1; k < lines.size(); k++)
					{
						Mark currentMark = ((LayoutBlock) lines.get(k)).findMark(selectedId);
						if (currentMark == null)
						{
							range.right = k - 1;
							range.bottom = mark.end;
							selected = true;
							break;
						}
						else
						{
							mark = currentMark;
						}
					}
					if (!selected && mark != null)
					{
						range.right = k - 1;
						range.bottom = mark.end;
					}
					selectionMade = true;
					// This break only leaves the mark loop; the line scan goes on, and a later
					// matching line rewrites range.
					break;
				}
			}
		}
		// On a miss this resets the static selection, not the range argument.
		if (!selectionMade)
		{
			resetSelection(selection);
		}
		return selectionMade;
	}

	/**
	 * Starts a zero-length selection at the touch point. Only the first line whose band, shifted
	 * down by the paint descent, contains y is checked, and it returns false unless that line is
	 * kind 1 and x hits a segment.
	 */
	protected static boolean selectLineAtPoint(int x, int y, List lines, int start, int end,
			PageRect range, Paint paint)
	{
		int descent = (int) paint.descent();
		if (lines == null)
		{
			return false;
		}
		int minIndex = Math.min(lines.size() - 1, end);
		for (int i = start; i <= minIndex; i++)
		{
			LayoutBlock line = (LayoutBlock) lines.get(i);
			if (!(line.padTop + line.lineWidth + Settings2.lineSpacing + descent < y)
					&& !(line.padTop + descent > y))
			{
				if (line.kind == 1)
				{
					List segments = line.segments;
					int segCount = segments.size();
					if (segCount > 0)
					{
						// A touch inside the last segment, from its ratio to ratio plus its
						// measured width, selects that segment's first character, found by summing
						// the lengths before it.
						PositionInfo pi = (PositionInfo) segments.get(segCount - 1);
						int width = (int) ((int) paint.measureText(pi.text) + pi.ratio);
						if (x > pi.ratio && x <= width)
						{
							range.left = range.right = i;
							int dh = 0;
							for (int j = 0; j < segCount - 1; j++)
							{
								pi = (PositionInfo) segments.get(j);
								dh += pi.text.length();
							}
							range.top = dh;
							range.bottom = range.top;
							Mark mark = line.addMarkAt(range.top, range.top);
							updateSelectionEdge(lines, range, mark, 2);
							return true;
						}
					}
					// At the first segment starting right of x, segStart - pos is the start of the
					// segment before it. With lengths 3, 2 and 4 at ratios 0, 30 and 50, x 40
					// gives 5 - 2 = 3, while an x left of every segment gives 0.
					int pos = 0;
					int segStart = 0;
					PositionInfo segment = null;
					for (int ix = 0; ix < segCount; ix++)
					{
						segment = (PositionInfo) segments.get(ix);
						if (x < segment.ratio)
						{
							range.left = range.right = i;
							range.top = segStart - pos;
							range.bottom = range.top;
							Mark mark = line.addMarkAt(range.top, range.top);
							updateSelectionEdge(lines, range, mark, 2);
							return true;
						}
						pos = segment.text.length();
						segStart += pos;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Removes the current mark id from each line in the range, then clears the mode and the range.
	 * It also asks the callback to release its cached page.
	 */
	protected static boolean clearSelection(List lines, PageRect range)
	{
		if (selectionMode == -1)
		{
			return false;
		}
		invalidateCache();
		for (int i = range.left; i < lines.size(); i++)
		{
			if (i > range.right)
			{
				break;
			}
			LayoutBlock line = (LayoutBlock) lines.get(i);
			line.removeMark(range.index);
		}
		selectionMode = -1;
		resetSelection(range);
		return true;
	}

	/**
	 * Returns false only in mode 0 when the touch is on the start handle zone or the end handle
	 * zone. The zones reach 80 pixels either side of the selection's left edge and right edge.
	 */
	protected static boolean isOutsideHandle(int x, int y, List lines, PageRect range, Paint paint)
	{
		if (selectionMode != 0)
			return true;
		// Handle zone height: with text size 30 and line spacing 10, it is 2 * 40 + 20 = 100
		// pixels.
		int size = 2 * (((int) paint.getTextSize()) + Settings2.lineSpacing) + (Settings2.lineSpacing << 1);

		LayoutBlock sl = (LayoutBlock) lines.get(range.left);
		LayoutBlock el = (LayoutBlock) lines.get(range.right);
		int endLineIndex = findLineIndex(range.bottom, el);
		PositionInfo pi = (PositionInfo) el.segments.get(endLineIndex);

		int endRight = (int) (paint.measureText(pi.text) + pi.ratio);
		int endTop = (int) el.padTop;
		int pos = findLineIndex(range.top, sl);
		pi = (PositionInfo) sl.segments.get(pos);

		int startLeft = (int) pi.ratio;
		int startTop = (int) sl.padTop;
		boolean outside = y <= endTop || !(y < el.lineWidth + (endTop + size))
				|| x <= endRight - 80 || x >= endRight + 80;
		boolean onStartHandle = y < sl.lineWidth + (float) startTop && y > startTop - size
				&& x < startLeft + 80 && x > startLeft - 80;
		return onStartHandle ? false : outside;
	}

	/**
	 * A touch counts when it falls in either handle zone, or inside the text span. For a single
	 * line that span runs from the start segment's left to the end segment's right edge; for
	 * several lines, the first line counts right of the start and the last line left of the end.
	 */
	protected static boolean isPointInSelection(int x, int y, List lines, PageRect range, Paint paint)
	{
		int size = 2 * (((int) paint.getTextSize()) + Settings2.lineSpacing) + (Settings2.lineSpacing << 1);
		LayoutBlock sl = (LayoutBlock) lines.get(range.left);
		LayoutBlock el = (LayoutBlock) lines.get(range.right);
		int endLineIndex = findLineIndex(range.bottom, el);
		PositionInfo pi = (PositionInfo) el.segments.get(endLineIndex);

		int endRight = (int) (paint.measureText(pi.text) + pi.ratio);
		int endTop = (int) el.padTop;
		int pos = findLineIndex(range.top, sl);
		pi = (PositionInfo) sl.segments.get(pos);

		int startLeft = (int) pi.ratio;
		int startTop = (int) sl.padTop;
		if (y > endTop && y < endTop + size + sl.lineWidth && x > endRight - 80 && x < endRight + 80)
		{
			return true;
		}
		if (y < startTop + sl.lineWidth + Settings2.lineSpacing
				&& y > startTop - size
				&& x < startLeft + 80
				&& x > startLeft - 80)
		{
			return true;
		}
		// Above the first line or below the last line's band is always outside.
		if (sl.padTop > y || el.padTop + el.lineWidth + Settings2.lineSpacing < y)
		{
			return false;
		}
		if (range.right == range.left)
		{
			return x >= startLeft && x <= endRight;
		}
		else
		{
			if (sl.padTop + sl.lineWidth + Settings2.lineSpacing > y)
			{
				return x > startLeft;
			}
			else
			{
				if (el.padTop > y)
				{
					return true;
				}
				else
				{
					return !(el.padTop + el.lineWidth + Settings2.lineSpacing > y) || x <= endRight;
				}
			}
		}
	}

	/**
	 * Assigns a new PageRect instead of clearing fields, so code still holding the old object
	 * keeps the old range.
	 */
	public static void reset()
	{
		selectionMode = -1;
		selection = new PageRect();
	}

	/**
	 * Drags the start edge by line and character. Above the start line it extends onto the
	 * previous text line; on the same line it moves within it; below it drops the first line.
	 */
	private void moveStartHandle(int x, int y, List lines, PageRect range, Paint paint)
	{
		int lineHeight = ((int) paint.getTextSize()) + Settings2.lineSpacing;
		LayoutBlock startLayout = (LayoutBlock) lines.get(range.left);
		LayoutBlock endLayout = (LayoutBlock) lines.get(range.right);
		int pos;
		String text = startLayout.getText();
		// A new drag only takes effect if it begins within 80 pixels of the start segment's left,
		// in a band from size plus spacing above the line to its bottom plus spacing.
		if (!handleTouched)
		{
			int size = 2 * (((int) paint.getTextSize()) + Settings2.lineSpacing);
			pos = findLineIndex(range.top, startLayout);
			PositionInfo pi = (PositionInfo) startLayout.segments.get(pos);
			int sl = (int) pi.ratio;
			int startY = (int) startLayout.padTop;
			if (!(y < startY + startLayout.lineWidth + Settings2.lineSpacing
					&& y > startY - size - Settings2.lineSpacing
					&& x < sl + 80
					&& x > sl - 80))
			{
				return;
			}
		}
		handleTouched = true;
		moveHandled = false;
		int sy = (int) startLayout.padTop;
		int startLineY = (int) ((LayoutBlock) lines.get(startLine)).padTop;
		// Dragged above the start line: extend the selection onto the previous line
		if (y <= sy - lineHeight || y - startLineY < Settings2.marginLeft && range.left != startLine)
		{
			// Reached when the touch is a full line height above the start line's top, or, because
			// && binds tighter than ||, within marginLeft of the first visible line's top while
			// the range does not start there.
			Mark mark = startLayout.findMark(-1);
			mark.start = 0;
			range.top = 0;
			if (range.left != 0)
			{
				LayoutBlock potential = (LayoutBlock) lines.get(range.left - 1);
				if (potential.kind == 1)
				{
					text = potential.getText();
					range.left -= 1;
					range.top = Math.max(0, getCharOffset(x, potential.segments) - 1);
					// A touch past the line's last character starts the new line at 0.
					if (range.top == text.length())
					{
						range.top = 0;
					}
					mark = potential.addMarkAt(range.top, text.length() - 1);
					updateSelectionEdge(lines, range, mark, 1);
				}
				else
				{
					range.top = 0;
				}
			}
		}
		else if (y < sy + lineHeight || startLayout == endLayout)
		{
			// Reached for a touch within a line height or on a single-line selection; the start
			// moves inside the current line.
			Mark mark = startLayout.findMark(-1);
			int index = getCharOffset(x, startLayout.segments) - 1;
			// On a single line the start may not reach or pass bottom, and an offset equal to the
			// text length is ignored.
			if (startLayout == endLayout && index >= range.bottom)
			{
				return;
			}
			if (index == text.length())
			{
				return;
			}
			range.top = Math.max(0, index);
			updateSelectionEdge(lines, range, mark, 1);
		}
		else
		{
			// Dragged below the start line: the first line is dropped and the start moves onto the
			// next line, which must already carry a findMark(-1) mark.
			LayoutBlock potential = (LayoutBlock) lines.get(range.left + 1);
			if (potential.kind == 1)
			{
				text = potential.getText();
				int index = getCharOffset(x, potential.segments) - 1;
				// When only two lines remain, the start may not pass the end offset on the next
				// line.
				if ((range.right - range.left == 1) && (index > range.bottom))
				{
					return;
				}
				startLayout.removeMark(range.index);
				range.left += 1;
				Mark mark = potential.findMark(-1);
				// A touch past that line's end drops it too when lines remain, setting top to 0
				// without calling updateSelectionEdge.
				if (index == text.length())
				{
					if (range.right != range.left)
					{
						potential.removeMark(range.index);
						range.left += 1;
						range.top = 0;
						return;
					}
					index = 0;
				}
				range.top = Math.max(0, index);
				updateSelectionEdge(lines, range, mark, 1);
			}
		}
	}

	/**
	 * Drags the end edge, mirroring moveStartHandle. A touch outside the end handle zone on a new
	 * drag goes to moveStartHandle, so one call serves either handle.
	 */
	public final void moveEndHandle(int x, int y, List lines, PageRect range, Paint paint)
	{
		int handleSize = 2 * (((int) paint.getTextSize()) + Settings2.lineSpacing);
		LayoutBlock startLayout = (LayoutBlock) lines.get(range.left);
		LayoutBlock endLayout = (LayoutBlock) lines.get(range.right);
		String text = endLayout.getText();
		int y1 = (int) endLayout.padTop;
		if (!moveHandled)
		{
			int size = 2 * (((int) paint.getTextSize()) + Settings2.lineSpacing) + (Settings2.lineSpacing << 1);
			LayoutBlock el = (LayoutBlock) lines.get(range.right);
			int pos = findLineIndex(range.bottom, el);
			PositionInfo pi = (PositionInfo) el.segments.get(pos);

			float len = paint.measureText(pi.text);
			int sl = (int) (pi.ratio + len);
			int sy = (int) el.padTop;
			if (!(y > sy - Settings2.lineSpacing
					&& y < sy + size + el.lineWidth
					&& x > sl - 80 && x < sl + 80))
			{
				moveStartHandle(x, y, lines, range, paint);
				return;
			}
		}
		// Once captured, later moves keep driving the end even if the finger leaves the zone.
		moveHandled = true;
		handleTouched = false;
		// At least handleSize below the end line's top, the end line is filled to its last
		// character and the next text line, if any, is added up to the character under x.
		if (y >= y1 + handleSize)
		{
			Mark mark = endLayout.findMark(-1);
			mark.end = text.length() - 1;
			range.bottom = mark.end;
			if (range.right < lines.size() - 1)
			{
				LayoutBlock potential = (LayoutBlock) lines.get(range.right + 1);
				if (potential.kind == 1)
				{
					text = potential.getText();
					range.right += 1;
					range.bottom = Math.max(0, getCharOffset(x, potential.segments) - 1);
					Mark newMark = potential.addMarkAt(0, range.bottom);
					updateSelectionEdge(lines, range, newMark, 0);
				}
				else
				{
					// A non-text next line leaves bottom at the end of the current end line.
					range.bottom = text.length() - 1;
				}
			}
		}
		else if (y < y1 - Settings2.lineSpacing && startLayout != endLayout)
		{
			// Above the end line on a multi-line selection, the last line is dropped and the end
			// moves to x on the previous line. With only two lines, an end before top is refused.
			LayoutBlock previous = (LayoutBlock) lines.get(range.right - 1);
			if (previous.kind == 1)
			{
				previous.getText();
				int pos = getCharOffset(x, previous.segments) - 1;
				if ((range.right - range.left == 1) && (pos < range.top))
				{
					return;
				}
				endLayout.removeMark(range.index);
				range.right -= 1;
				Mark mark = previous.findMark(-1);
				range.bottom = Math.max(0, pos);
				updateSelectionEdge(lines, range, mark, 0);
			}
		}
		else
		{
			Mark mark = endLayout.findMark(-1);
			int pos = getCharOffset(x, endLayout.segments) - 1;
			// Dragging the end to or before the start on a single line hands the touch to
			// moveStartHandle.
			if (startLayout == endLayout && pos <= range.top)
			{
				moveStartHandle(x, y, lines, range, paint);
				return;
			}
			range.bottom = Math.max(0, pos);
			updateSelectionEdge(lines, range, mark, 0);
		}
	}

	/**
	 * Asks the callback to redraw so the selection is visible. If the first line is more than 100
	 * pixels below the top, offset is that excess with top true; for example, padTop 500 and
	 * scrollY 100 give 300.
	 */
	protected final void scrollToSelection(int type)
	{
		if (selectionMode == -1)
		{
			return;
		}
		int offset = -1, start = 0, end = 0;
		boolean top = true;

		start = (int) ((LayoutBlock) lines.get(selection.left)).padTop - scrollY;
		end = (int) ((LayoutBlock) lines.get(selection.right)).padTop - scrollY;
		// Otherwise, when the last line is more than 200 pixels above defaultHeight, offset is its
		// position plus 150 with top false; if neither holds, offset stays -1.
		if (start > 100)
		{
			offset = start - 100;
			top = true;
		}
		else
		{
			if (end < Metrics.defaultHeight - 200)
			{
				offset = end + 150;
				top = false;
			}
		}
		ReaderControl.getInstance().callback.drawPage(type, offset, this, GOBook.mainScreen, top);
	}

	/**
	 * Rebuilds selection from the marks with this id between startLine and endLine. The first hit
	 * sets left and top, and each later hit moves right and bottom. With no hit, only index is
	 * set.
	 */
	protected final void selectHighlight(int index)
	{
		resetSelection(selection);
		LayoutBlock line = null;
		selection.index = index;
		for (int i = startLine; i < lines.size(); i++)
		{
			if (i > endLine)
				break;
			line = (LayoutBlock) lines.get(i);
			Mark mark = line.findMark(index);
			if (mark != null)
			{
				if (selection.left == -1)
				{
					selection.left = i;
					selection.top = mark.start;
				}
				selection.right = i;
				selection.bottom = mark.end;
			}
		}
	}

	/**
	 * Opens the note editor with the saved note text, or, for a new or empty note, the selected
	 * text followed by the book title. This instance goes with it as the Annotator.
	 */
	protected final void showNoteDialog()
	{
		String text = null;
		if (selection.index != -1)
		{
			BookInfo bookmark = ReaderControl.getInstance().findNote(selection.index);
			text = (bookmark != null) ? bookmark.path : null;
		}
		if (text == null || text.length() <= 0)
		{
			text = getSelectedText(lines, selection, -1) + " ——" + getBookTitle();
		}
		ReaderControl.getInstance().callback.openBook(text, selection.index, this);
	}

	/**
	 * Wraps the book title in 《》 after a leading space.
	 */
	private static String getBookTitle()
	{
		String title = ReaderControl.getInstance().getBookTitle();
		String text = new String(" 《" + title + "》");
		return text;
	}

	/**
	 * A null label does nothing. Otherwise the label goes on every mark with the current id; a new
	 * selection (index -1) is then saved as a highlight, while an existing one has its note text
	 * updated.
	 */
	@Override
	public final void setLabel(int type, String label)
	{
		if (label != null)
		{
			int selectedId = selection.index;
			for (Object obj : lines)
			{
				LayoutBlock line = (LayoutBlock) obj;
				Mark mark = line.findMark(selectedId);
				if (mark != null)
				{
					mark.label = label;
				}
			}
			if (selection.index == -1)
			{
				selectionMode = -1;
				createHighlight(lines, selection, label);
			}
			else
			{
				ReaderControl.getInstance().updateNoteText(selection.index, label);
			}
			resetSelection(selection);
			postInvalidateView();
		}
	}

	/**
	 * Handles a selection action after cancelling any drag on the current page view. type 2
	 * recolors the note with value; other types pick an action by value. Unknown values return
	 * without releasing the cache.
	 */
	@Override
	public final void setValue(int value, int type)
	{
		HistoryItem item = HistoryManager.getInstance().findByType(6);
		if (item != null)
		{
			if (Settings2.scrollLimit == 0)
			{
				CurlView pageV = (CurlView) ((LinearLayout) item.view).getChildAt(0);
				pageV.cancelDrag();
			}
			else if (Settings2.scrollLimit == 2)
			{
				PageView3 pageV = (PageView3) ((LinearLayout) item.view).getChildAt(0);
				pageV.cancelDrag();
			}
		}
		// Recolor: the stored note style and the on-page marks both take value before the range is
		// cleared.
		if (type == 2)
		{
			List lines = this.lines;
			PageRect range = selection;
			ReaderControl.getInstance().setNoteStyle(range.index, value);
			applyHighlightColor(value, lines, range);
			resetSelection(range);
			CurlView.needsRender = true;
			postInvalidateView();
			invalidateCache();
			return;
		}
		switch (value)
		{
		// Copies the full selected text, and leaves the selection in place.
		case 0:
		{
			String selectedText = getSelectedText(lines, selection, -1);
			if (selectedText != null && selectedText.length() != 0)
			{
				ClipboardManager clipboard = (ClipboardManager) ReaderControl.getInstance().callback
						.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedText);
			}
			ReaderControl.getInstance().callback.setNoteColor(2000, 8);
			break;
		}
		case 1:
			createHighlight(lines, selection, "");
			resetSelection(selection);
			selectionMode = -1;
			CurlView.needsRender = true;
			postInvalidateView();
			break;
		// Returns early because the cache was already released before scrolling.
		case 2:
			invalidateCache();
			scrollToSelection(2);
			return;
		case 3:
			showNoteDialog();
			break;
		case 4:
		{
			String text = getBookTitle();
			String shareString = getSelectedText(lines, selection, -1) + " ——" + text;
			if (shareString != null && shareString.length() != 0)
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, text);
				intent.putExtra(Intent.EXTRA_TEXT, shareString);
				ReaderControl.getInstance().callback.getContext().startActivity(Intent.createChooser(intent,
						ReaderControl.getInstance().callback.getTitle(1)));
			}
			break;
		}
		// Passes at most the first 100 selected characters to the callback's setEncoding.
		case 6:
			ReaderControl.getInstance().callback.setEncoding(
					getSelectedText(lines, selection, 100));
			break;
		// Deletes the saved note, then has the page view drop its marks by id, using the same view
		// lookup as setValue's start.
		case 8:
		{
			ReaderControl.getInstance().deleteNote(selection.index);
			int bookId = selection.index;
			HistoryItem histItem = HistoryManager.getInstance()
					.findByType(6);
			if (histItem != null)
			{
				if (Settings2.scrollLimit == 0)
				{
					CurlView pageV = (CurlView) ((LinearLayout) histItem.view)
							.getChildAt(0);
					pageV.removeMarkAt(bookId);
				}
				else if (Settings2.scrollLimit == 2)
				{
					PageView3 pageV = (PageView3) ((LinearLayout) histItem.view).getChildAt(0);
					pageV.recycleIndex(bookId);
				}
			}
			resetSelection(selection);
			CurlView.needsRender = true;
			postInvalidateView();
			break;
		}
		default:
			return;
		}
		invalidateCache();
	}

	/**
	 * Repaints the page view matching Settings2.scrollLimit 0 or 2, or the main screen when none
	 * is found. postInvalidate can be called off the UI thread.
	 */
	public static void postInvalidateView()
	{
		HistoryItem hi = HistoryManager.getInstance().findByType(6);
		if (hi != null && Settings2.scrollLimit == 0)
		{
			((CurlView) ((LinearLayout) hi.view).getChildAt(0)).postInvalidate();
		}
		else if (hi != null && Settings2.scrollLimit == 2)
		{
			((PageView3) ((LinearLayout) hi.view).getChildAt(0)).postInvalidate();
		}
		else
		{
			GOBook.mainScreen.postInvalidate();
		}
	}
}
