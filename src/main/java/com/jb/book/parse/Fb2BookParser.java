/*
 * Indexes and pages through a FictionBook file with a ChapterReader built on this parser. While
 * chapterIndex is -1, which hasContent sets, the callbacks build a ChapterIndex. It holds each
 * chapter's title, character length, element count and image links, and save and load persist it.
 * Otherwise reader.seekChapter refills currentBlock with the Markers of one chapter. The
 * navigation methods read that block and seek again when its chapter number differs.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;

import com.jb.book.config.Metrics;
import com.jb.book.parse.cache.ArrayUtils;
import com.jb.book.parse.cache.CacheIndexEntry;
import com.jb.book.parse.cache.ChapterInfo;
import com.jb.book.parse.cache.ChapterReader;
import com.jb.book.parse.cache.ImageCacheHandler;
import com.jb.book.parse.model.BookState;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.book.parse.model.Volume;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Parser for FictionBook (fb2) files.
 */
public final class Fb2BookParser extends BookParser {
	private final String formatName = "fb2";
	/**
	 * -1 selects indexing mode; any other value is the chapter being loaded for navigation.
	 */
	private int chapterIndex = 0;
	private int bufferLength;
	/**
	 * Set by an '&' marker and cleared by flushText; addText stores text only while it is set.
	 */
	private boolean inEntity = false;
	
	private char[] charBuffer = new char[4096];
	private StringBuilder textBuilder = new StringBuilder();
	/**
	 * Stack of pushed codes; appendByte doubles it when full, and several callbacks test only its
	 * top byte.
	 */
	private byte[] byteBuffer = new byte[20];
	private String bookTitle = null;
	
	private boolean collecting;
	/**
	 * True between beginTitle and endTitle; while indexing, text seen in this state extends the
	 * chapter title.
	 */
	private boolean inSection;
	private boolean hasText;
	private ChapterReader reader = null;
	private ChapterIndex chapters = null;
	/**
	 * Markers of the one loaded chapter; its pageIndex field holds that chapter's number, which
	 * navigation compares against each request.
	 */
	private BookState currentBlock = null;
	private boolean skipNext = false;
	private int byteCount;
	private Volume cachedInfo = null;
	private ImageCacheHandler imageCache = null;
	private String path;

	/**
	 * Appends buf[start, start + end), so end is a count; tabs are dropped, and of a \r\n pair
	 * only the \r is kept.
	 */
	private static void appendText(StringBuilder builder, char[] buf, int start, int end) {
		for (int i = start, j = start + end; i < j; i++) {
			if (buf[i] == '\r' && i + 1 < buf.length && buf[i + 1] == '\n') {
				builder.append(buf[i++]);
				continue;
			}

			if (buf[i] == '\t') {
				continue;
			}

			builder.append(buf[i]);
		}
	}

	/**
	 * pageIndex is a character offset here, not an element index. Each marker's length (payload
	 * length for odd type, 1 for even) is subtracted until the offset is used up, and row gets the
	 * offset inside that marker. Lengths 5 and 3 with offset 7 return the second marker with row 3
	 * + (7 - 8) = 2. Null if another chapter is loaded or the offset is past its end.
	 */
	private Marker findElement(int chapterIndex, int pageIndex) {
		if (currentBlock != null && currentBlock.pageIndex == chapterIndex) {
			int len = 0;
			for (Iterator it = currentBlock.bookmarks.iterator(); it.hasNext();) {
				Marker mark = (Marker) it.next();

				if (mark.isOddType()) {
					len = ((String) mark.payload).length();
				} else if (mark.isEvenType()) {
					len = 1;
				}

				pageIndex -= len;

				if (pageIndex <= 0) {
					mark.row = len + pageIndex;
					return mark;
				}
			}
		}// end if

		return null;
	}// end findElement()

	private final void flushBuffer() {
		if (bufferLength > 0) {
			appendText(textBuilder, charBuffer, 0, bufferLength);
			bufferLength = 0;
		}
	}

	/**
	 * Sums marker lengths as findElement does, adds them to the book total and stores length and
	 * element count on the last ChapterInfo.
	 */
	private final void finishChapter() {
		int length = 0;

		for (Iterator i = currentBlock.bookmarks.iterator(); i.hasNext();) {
			Marker mark = (Marker) i.next();
			if (mark.isOddType()) {
				length += ((String) mark.payload).length();
			} else if (mark.isEvenType()) {
				length++;
			}
		}

		chapters.totalLength += length;

		((ChapterInfo) chapters.chapters.get(chapters.chapters.size() - 1)).length = length;
		((ChapterInfo) chapters.chapters.get(chapters.chapters.size() - 1)).elementCount = currentBlock.bookmarks.size();
	}

	/**
	 * The title defaults to the file name without its extension until captureTitle replaces it.
	 */
	public Fb2BookParser(int bookId, String filePath) {
		super(bookId, 5, filePath);
		this.path = filePath;
		this.bookId = bookId;
		reader = new ChapterReader(this.path, this);
		bookTitle = new File(this.filePath).getName();

		bookTitle = bookTitle.substring(0, bookTitle.lastIndexOf('.'));
		imageCache = new ImageCacheHandler(this.bookId, this.path);
	}

	@Override
	public final Bitmap createCover() {
		int maxHeight = Metrics.defaultWidth / 3;
		int maxWidth = Metrics.defaultHeight / 3;

		// swap so that the first value is the smaller one
		if (maxHeight > maxWidth) {
			// XOR swap: 360 and 240 become maxHeight 240 and maxWidth 360.
			int tmp = maxHeight ^ maxWidth;
			maxWidth ^= tmp;
			maxHeight = tmp ^ maxWidth;
		}

		Bitmap coverBitmap = new ImageCacheHandler(this.bookId, this.path).decodeBitmap(maxHeight, maxWidth);
		if (coverBitmap == null) {
			return null;
		} else {
			CoverStore.getInstance();
			CoverStore.saveCover(bookId, coverBitmap);
			return coverBitmap;
		}
	}

	@Override
	public final Bitmap renderPage(Span bound, int zoom, int chapterIndex, int pageIndex) {
		// pageIndex is an element index: the chapter's links, filled by addBlockText, are searched
		// for it and the matching image is loaded; other elements and out-of-range chapters give
		// null.
		if (chapterIndex >= chapters.chapters.size()) {
			return null;
		}

		ChapterInfo chap = (ChapterInfo) chapters.chapters.get(chapterIndex);

		String cachedName = null;
		if (chap.links != null) {
			CacheIndexEntry current = null;
			for (Iterator i = chap.links.iterator(); i.hasNext();) {
				current = (CacheIndexEntry) i.next();
				if (current.index == pageIndex) {
					cachedName = current.key;
					break;
				}
			}
		}

		if (cachedName == null) {
			return null;
		}

		return (Bitmap) imageCache.loadImage(cachedName, true).value;
	}

	@Override
	public final Marker getPositionAt(float ratio) {
		// Maps the ratio to a character offset and finds the first chapter whose running end
		// reaches it: lengths 100 and 200 at 0.5 give target 150, so chapter 1 at offset 50.
		int byteIndex = (int) (chapters.totalLength * ratio);
		int chapterIndex = 0;
		int len = 0;
		Marker mark = null;

		Iterator it = chapters.chapters.iterator();
		while (true) {
			if (!it.hasNext()) {
				byteIndex = 0;
				chapterIndex = 0;
				break;
			}

			ChapterInfo ci = (ChapterInfo) it.next();

			if (ci.length + len >= byteIndex) {
				chapterIndex = ci.index;
				byteIndex -= len;
				break;
			} else {
				len += ci.length;
			}
		}

		mark = loadPosition(chapterIndex, byteIndex);
		if (mark == null) {
			return null;
		}

		return mark;
	}

	@Override
	public final Marker loadPosition(int chapterIndex, int pageIndex) {
		// Tries the loaded block first; on a miss it clears the block, seeks the reader to the
		// chapter and searches again.
		Marker mark = findElement(chapterIndex, pageIndex);
		if (mark == null) {
			this.chapterIndex = chapterIndex;
			if (currentBlock != null) {
				currentBlock.pageIndex++;
				currentBlock.bookmarks.clear();
			}

			reader.seekChapter(chapterIndex);
			mark = findElement(chapterIndex, pageIndex);
		}// end if

		return mark == null ? null : mark;
	}// end loadPosition()

	@Override
	public final Marker nextPosition(Marker mark) {
		int chapterIndex = mark.end;
		int pageIndex = mark.depth + 1;

		// The last element of the last chapter, by its indexed elementCount, has no successor.
		if (chapterIndex == chapters.chapters.size() - 1 && mark.depth == (((ChapterInfo) chapters.chapters.get(chapterIndex)).elementCount - 1)) {
			return null;
		}

		// When the mark's chapter is loaded the next element comes straight from it, otherwise the
		// position rolls to element 0 of the next chapter.
		if (currentBlock.pageIndex == chapterIndex) {
			if (currentBlock.bookmarks.size() > pageIndex) {
				return (Marker) currentBlock.bookmarks.get(pageIndex);
			}

			pageIndex = 0;
			chapterIndex++;
		}

		if (chapterIndex > chapters.chapters.size() - 1) {
			return null;
		}

		// For a chapter that is not loaded, the index is checked against its indexed elementCount
		// and rolls over past the end.
		if (pageIndex >= ((ChapterInfo) chapters.chapters.get(chapterIndex)).elementCount) {
			chapterIndex++;
			pageIndex = 0;
		}

		if (chapterIndex > chapters.chapters.size() - 1) {
			return null;
		}

		this.chapterIndex = chapterIndex;
		if (currentBlock != null) {
			currentBlock.pageIndex++;
			currentBlock.bookmarks.clear();
		}

		reader.seekChapter(chapterIndex);

		return currentBlock.pageIndex == chapterIndex && currentBlock.bookmarks.size() > pageIndex ? (Marker) currentBlock.bookmarks.get(pageIndex) : null;
	}// end nextPosition()

	@Override
	public final void reset() {
		byteCount = bufferLength = 0;
		reader.reset();
	}

	public final void appendByte(byte b) {
		if(byteBuffer.length == byteCount) {
			byteBuffer = ArrayUtils.grow(byteBuffer, byteCount, byteCount << 1);
		}
		
		byteBuffer[byteCount++] = b;
	}

	public final void appendChars(char[] buffer, int length) {
		if (length > 0) {
			appendText(textBuilder, buffer, 0, length);
		}
	}

	/**
	 * Always returns true. Text is stored only after an '&' marker set inEntity, and not while the
	 * top code byte is an apostrophe.
	 */
	public final boolean addText(char[] buffer, int offset, int length, boolean charMode) {
		if (collecting) {
			appendText(textBuilder, buffer, offset, length);
		}

		if (!inEntity || length == 0) {
			return true;
		}

		if (byteCount > 0 && byteBuffer[byteCount - 1] == '\'') {
			return true;
		}

		// Outside titles and before any body text, leading whitespace is trimmed and a
		// whitespace-only chunk is dropped.
		if (!inSection && !hasText) {
			while (length > 0 && Character.isWhitespace(buffer[offset])) {
				length--;
				offset++;
			}// end while

			if (length == 0) {
				return true;
			}// end if
		}// end if

		// With nothing buffered and outside a title, char-mode text skips charBuffer and goes
		// straight to textBuilder.
		if (charMode && bufferLength == 0 && !inSection) {
			appendText(textBuilder, buffer, offset, length);
		} else {
			final int tmp = bufferLength;

			if (charBuffer.length < tmp + length) {
				charBuffer = ArrayUtils.grow(charBuffer, tmp, tmp + length);
			}// end if

			System.arraycopy(buffer, offset, charBuffer, bufferLength, length);
			bufferLength += length;

			// While indexing, title chunks join with a space: "Part" then "One" give "Part One".
			if (inSection && chapterIndex == -1) {
				ChapterInfo ci = (ChapterInfo) chapters.chapters.get(chapters.chapters.size() - 1);
				if (ci.title != null) {
					String ts = ci.title;
					ci.title = ts + " " + String.valueOf(charBuffer, tmp, length);
				} else {
					ci.title = String.valueOf(charBuffer, tmp, length);
				}
			}// end if
		}// end if

		if (!inSection) {
			hasText = true;
		}// end if

		return true;
	}// end addText()

	@Override
	public final float getProgress(int chapterIndex, int pageIndex) {
		// Adds the lengths of earlier chapters to the in-chapter offset and divides by the book
		// total, capped at 1. Lengths 100 and 200 with chapter 1, offset 50 give 150 / 300 = 0.5.
		if (chapters == null || chapters.chapters == null)
			return 0.0f;

		if (chapterIndex < chapters.chapters.size()) {
			for (Iterator it = chapters.chapters.iterator(); it.hasNext();) {
				ChapterInfo ci = (ChapterInfo) it.next();

				if (ci.index < chapterIndex) {
					pageIndex += ci.length;
					continue;
				}// end if

				// Chapter indexes ascend from 0 in the order they are added, so the first chapter
				// not before the target ends the sum.
				if (ci.index >= chapterIndex) {
					break;
				}// end if
			}
			return Math.min(1.0f, ((float) pageIndex / chapters.totalLength));
		}

		return 1.0f;
	}

	/**
	 * @see BookParser#previousPosition(Marker)
	 */
	@Override
	public final Marker previousPosition(Marker mark) {
		int chapterIndex = mark.end;
		int pageIndex = mark.depth - 1;

		// Chapter 0, element 0 has no predecessor. Otherwise the previous element comes from the
		// loaded block, or is the last element of the preceding chapter by its elementCount.
		if (chapterIndex == 0 && mark.depth == 0) {
			return null;
		}

		if (currentBlock.pageIndex == chapterIndex || pageIndex < 0) {
			if (pageIndex >= 0) {
				return (Marker) currentBlock.bookmarks.get(pageIndex);
			}

			chapterIndex--;
			pageIndex = ((ChapterInfo) chapters.chapters.get(chapterIndex)).elementCount - 1;
		}

		this.chapterIndex = chapterIndex;
		if (currentBlock != null) {
			currentBlock.pageIndex++;
			currentBlock.bookmarks.clear();
		}

		reader.seekChapter(chapterIndex);
		return currentBlock.pageIndex == chapterIndex && currentBlock.bookmarks.size() > 0 ? (Marker) currentBlock.bookmarks.get(pageIndex) : null;
	}

	/**
	 * Acts only when the top code byte is a newline. Indexing links the key to the last marker's
	 * index for renderPage; navigation loads the image and keeps the result as that marker's
	 * payload.
	 */
	public final void addBlockText(final String key) {
		if (byteCount > 0 && byteBuffer[byteCount - 1] == '\n') {
			if (chapterIndex == -1) {
				ChapterInfo chap = (ChapterInfo) chapters.chapters.get(chapters.chapters.size() - 1);
				int index = currentBlock.bookmarks.size() - 1;

				if (chap.links == null) {
					chap.links = new LinkedList();
				}

				chap.links.add(new CacheIndexEntry(chap, index, key));
			} else {
				Marker mark = (Marker) currentBlock.bookmarks.get(currentBlock.bookmarks.size() - 1);
				mark.payload = imageCache.loadImage(key, false);
			}
		}
	}

	public final void addMarker(byte code) {
		flushText();
		int column = 0;

		// column is a running character offset: a marker at column 10 with payload "  abc" puts
		// the next one at 15.
		if (currentBlock.bookmarks.size() > 0) {
			Marker prevMark = (Marker) currentBlock.bookmarks.get(currentBlock.bookmarks.size() - 1);
			column = prevMark.column;

			if (prevMark.isOddType()) {
				column += ((String) prevMark.payload).length();
			} else if (prevMark.isEvenType()) {
				column++;
			}
		}

		Marker mark = null;
		// An '&' code opens a type 1 text marker; a newline code adds a type 4 marker.
		if (code == '&') {
			mark = new Marker(bookId, currentBlock.pageIndex, currentBlock.bookmarks.size(), 1, null);
			inEntity = true;
		} else if (code == '\n') {
			mark = new Marker(bookId, currentBlock.pageIndex, currentBlock.bookmarks.size(), 4, null);
		}

		mark.column = column;
		currentBlock.bookmarks.add(mark);
	}

	/**
	 * Resets per-chapter state before a chapter is streamed; when indexing, the first ChapterInfo,
	 * with index 0, is added here.
	 */
	public final void beginChapter() {
		byteCount = 0;
		textBuilder.delete(0, textBuilder.length());

		inSection = false;
		hasText = false;
		currentBlock = new BookState();
		currentBlock.chapterIndex = bookId;
		currentBlock.pageIndex = 0;
		skipNext = true;

		if (chapterIndex == -1) {
			chapters.addChapter(new ChapterInfo(0, 0));
		}
	}// end beginChapter()

	@Override
	public final boolean hasContent() {
		// Starts indexing with a fresh ChapterIndex and returns the result of the seek.
		chapters = new ChapterIndex();
		chapterIndex = -1;
		return reader.seekChapter(chapterIndex);
	}

	public final boolean advanceChapter(int length) {
		// The first call after beginChapter is ignored. Later calls close the chapter statistics
		// when indexing and return true once the reader is on the requested chapter. Otherwise
		// they move the block to the next chapter number and, when indexing, append a ChapterInfo
		// numbered by the chapter count.
		if (skipNext) {
			skipNext = false;
			return false;
		}

		if (chapterIndex == -1) {
			finishChapter();
		}

		if (reader.currentChapter() == chapterIndex) {
			return true;
		}

		currentBlock.pageIndex++;
		currentBlock.bookmarks.clear();
		if (chapterIndex == -1) {
			chapters.addChapter(new ChapterInfo(chapters.chapters.size(), length));
		}

		return false;
	}

	@Override
	public final synchronized Marker getElement(int chapterIndex, int pageIndex) {
		// Unlike loadPosition, pageIndex here is an element index; a block holding another chapter
		// triggers a seek.
		if (currentBlock != null && currentBlock.pageIndex == chapterIndex && currentBlock.bookmarks.size() > pageIndex) {
			return (Marker) currentBlock.bookmarks.get(pageIndex);
		}

		if (chapterIndex > chapters.chapters.size() - 1) {
			return null;
		}

		if (currentBlock != null) {
			currentBlock.pageIndex++;
			currentBlock.bookmarks.clear();
		}

		this.chapterIndex = chapterIndex;
		reader.seekChapter(chapterIndex);

		return currentBlock.pageIndex == chapterIndex && currentBlock.bookmarks.size() > pageIndex ? (Marker) currentBlock.bookmarks.get(pageIndex) : null;
	}

	public final boolean popByte() {
		boolean b = false;
		if (byteCount != 0) {
			byteCount--;
			b = true;
		}

		return b;
	}

	public final void disableCapture() {
		collecting = false;
	}

	public final void appendEntity() {
		// 38 is the '&' code, so a text marker opens unless the top byte is '('.
		if (byteCount <= 0 || byteBuffer[byteCount - 1] != '(') {
			addMarker((byte) 38);
		}
	}

	public final void beginTitle() {
		inSection = true;
	}

	public final void endTitle() {
		inSection = false;
	}

	public final void flushPending() {
		if (inEntity) {
			flushBuffer();
		}
	}

	/**
	 * Appends buffered and collected text to the last marker's payload, which starts as two spaces
	 * when not yet a String; textBuilder is cleared only if a marker exists.
	 */
	public final void flushText() {
		if (!inEntity) {
			return;
		}

		inEntity = false;
		flushBuffer();
		if (currentBlock.bookmarks.size() > 0) {
			Marker mark = (Marker) currentBlock.bookmarks.get(currentBlock.bookmarks.size() - 1);
			String str = mark.payload != null && mark.payload instanceof String ? (String) mark.payload : "  ";
			str = str + textBuilder.toString();
			mark.payload = str;

			textBuilder.delete(0, textBuilder.length());
		}
	}

	public final boolean finishLastChapter() {
		if (chapterIndex == -1) {
			finishChapter();
			return true;
		}

		return false;
	}

	/**
	 * Text gathered while capture was enabled, if any, replaces the file-name title.
	 */
	public final void captureTitle() {
		if (textBuilder.length() > 0) {
			bookTitle = textBuilder.toString();
			textBuilder.delete(0, textBuilder.length());
		}
	}

	public final void enableCapture() {
		collecting = true;
	}// end enableCapture()

	@Override
	public final boolean isLastPosition(Marker mark) {
		int chapterIndex = mark.end;
		int pageIndex = mark.depth;

		// True at or past the last element of the last chapter.
		if (chapterIndex >= chapters.chapters.size() - 1) {
			if (pageIndex >= ((ChapterInfo) chapters.chapters.get(chapters.chapters.size() - 1)).elementCount - 1) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final boolean isSelectable(Marker mark) {
		// Selectable only at the book's last position.
		return mark != null && isLastPosition(mark);
	}

	@Override
	public final boolean isSelected(Marker mark) {
		// Selected only at chapter 0, element 0.
		return mark != null && mark.end == 0 && mark.depth == 0;
	}

	@Override
	public final String getChapterTitle(int chapterIndex, int pageIndex) {
		// The book title stands in when no chapter matches or a single chapter has no title.
		if (chapters.chapters == null || chapters.chapters.size() == 0 || chapterIndex >= chapters.chapters.size()) {
			return bookTitle;
		}

		String title = ((ChapterInfo) chapters.chapters.get(chapterIndex)).title;
		if (chapters.chapters.size() == 1 && title == null) {
			title = bookTitle;
		}

		return title;
	}

	@Override
	public final void save() {
		BitmapFiles.saveObject(getInfoPath(), chapters);
	}

	@Override
	public final boolean load() {
		Object obj = BitmapFiles.loadObject(getInfoPath());
		if (obj == null) {
			File file = new File(getInfoPath());
			if (file.exists()) {
				file.isFile();
			}

			return false;
		}

		// Only an object whose class name ends in ".ChapterIndex" is accepted.
		if (!obj.getClass().getName().endsWith(".ChapterIndex")) {
			return false;
		}

		chapters = (ChapterIndex) obj;
		return true;
	}

	@Override
	public final Volume getBookInfo() {
		if (chapters == null) {
			return null;
		}

		if (cachedInfo != null) {
			return cachedInfo;
		}

		// Builds a new Volume listing every chapter title in order, null titles included.
		Volume info = new Volume();
		info.id = bookId;
		for (Iterator it = chapters.chapters.iterator(); it.hasNext();) {
			ChapterInfo ci = (ChapterInfo) it.next();
			info.entries.add(ci.title);
		}

		return info;
	}

	@Override
	public final void close() {
		byteCount = bufferLength = 0;
		reader.reset();
		currentBlock = null;
		cachedInfo = null;
	}
}
