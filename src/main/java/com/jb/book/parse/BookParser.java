package com.jb.book.parse;

import android.graphics.Bitmap;

import com.jb.book.config.AppStorage;
import com.jb.book.config.FileUtils;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.book.parse.model.Volume;

import java.io.File;

/**
 * Base class of the book format parsers.
 */
public abstract class BookParser {
	/**
	 * Every cache path in this class sits under this directory, fixed once when the class loads;
	 * clearAllCache empties it as a whole.
	 */
	private static String booksDir = AppStorage.getAppDir() + "/books"; // books directory

	int currentPage = -1;

	public int bookId;

	public int formatType; // format mark

	public String filePath; // book file path

	private String cacheKey = "";

	/**
	 * Get book file type
	 * 
	 * @param fileName
	 *            book file
	 * @return book format type
	 */
	public static int getFileType(String fileName) {
		if (fileName == null)
			return -1;
		// Only the text after the last dot counts, so "a.fb2.txt" is treated as txt.
		int index = fileName.lastIndexOf('.');
		if (index < 0)
			return -1;

		// The substring keeps the dot, so the comparisons below include it; "file." yields "." and
		// falls through to -1.
		String formatStr = fileName.substring(index);
		if (formatStr == null || formatStr.length() <= 0) {
			return -1;
		}

		// Lowercasing makes the match case-insensitive, so "Tale.EPUB" also maps to 1.
		formatStr = formatStr.toLowerCase();
		if (formatStr.equals(".epub")) {
			return 1;
		} else if (formatStr.equals(".txt")) {
			return 2;
		} else if (formatStr.equals(".umd")) {
			return 3;
		} else if (formatStr.equals(".pdf")) {
			return 4;
		} else if (formatStr.equals(".fb2")) {
			return 5;
		}

		// Codes are 1 epub, 2 txt, 3 umd, 4 pdf and 5 fb2; create switches on the same numbers.
		return -1;
	}

	/**
	 * Open the book with specified format file
	 * 
	 * @param bookId
	 *            book number
	 * @param formatType
	 *            format type
	 * @param filePath
	 *            book full path
	 */
	public static BookParser create(int bookId, int formatType,
			String filePath) {
		if (filePath == null) {
			return null;
		}

		File file = new File(filePath);
		// A missing path or a directory returns null before any parser or cache directory is
		// created.
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		BookParser parser = null;

		// Only types 1, 2, 3 and 5 build a parser; 4 and any other value leave parser null.
		switch (formatType) {
		case 1:
			parser = new EpubBookParser(bookId, filePath);
			break;

		case 2:
			parser = new TextBookParser2(bookId, filePath);

			break;

		case 3:
			parser = new UmdBook(bookId, filePath);
			break;
		case 5:
			parser = new Fb2BookParser(bookId, filePath);
			break;
		}

		return parser;
	}

	/**
	 * Get book cache directory path
	 * 
	 * @param bookId
	 *            book number
	 * @param filePath
	 *            book full path
	 * @return cache directory path
	 */
	public static String getCacheDir(int bookId, String filePath) {
		if (filePath == null) {
			return null;
		}

		File file = new File(filePath);
		String fileName = file.getName();
		// The file name must contain a dot, otherwise lastIndexOf gives -1 and substring throws.
		fileName = fileName.substring(0, fileName.lastIndexOf('.'));

		// Example: "/sd/Tale.fb2" with id 7 gives booksDir + "/Tale_7/". The id keeps same-named
		// books apart, and the trailing separator lets callers append a file name directly.
		return booksDir + File.separator + fileName + "_" + bookId +

		File.separator;
	}

	public static boolean isPositive(int id) {
		return id > 0;
	}

	/**
	 * Clear book cache files
	 * 
	 * @param bookId
	 *            book number
	 * @param filePath
	 *            book full path
	 */
	public static void clearCache(int bookId, String filePath) {
		// delete cache directory and it's sub files or directory
		FileUtils.deleteRecursively(new File(getCacheDir(bookId, filePath)));

		// delete cover
		CoverStore.getInstance();
		CoverStore.deleteCover(bookId);
	}

	/**
	 * Clear all cache of all books
	 */
	public static void clearAllCache() {
		// Removes the cache folders of every book, then every stored cover.
		FileUtils.clearDirectory(new File(booksDir));
		CoverStore.getInstance();
		CoverStore.clearAll();
	}

	public BookParser(int bookId, int formatType, String filePath) {
		this.bookId = bookId;
		this.formatType = formatType;
		this.filePath = filePath;

		// With a null path the fields are still set, but no cache directory is created.
		if (filePath == null) {
			return;
		}

		// The cache directory is made up front so subclasses can write into it; an existing
		// directory is left as it is.
		File f = new File(BookParser.getCacheDir(bookId, filePath));
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * 显示书的封面
	 * 
	 * @return Bitmap bitmap
	 */
	public abstract Bitmap createCover();

	/**
	 * Close this book
	 */
	public abstract void close();

	/**
	 * Judge if the word is selectable
	 * 
	 * @param mark
	 *            position pointer
	 * @return TRUE, selectable, otherwise, FALSE
	 */
	public boolean isSelectable(Marker mark) {
		// Default for formats without selection; subclasses override it.
		return false;
	}

	/**
	 * Judge if the word is selected
	 * 
	 * @param mark
	 *            position pointer
	 * @return TRUE, selected, otherwise, FALSE
	 */
	public boolean isSelected(Marker mark) {
		return false;
	}

	/**
	 * Load book information, include catalog and cache layout
	 * 
	 * @return if load success, return TRUE, otherwise FALSE
	 */
	public abstract boolean load();

	/**
	 * Reset page content
	 */
	public abstract void reset();

	/**
	 * Render page and return draw bitmap
	 * 
	 * @param bound
	 *            page boundary
	 * @param zoom
	 *            page ratio
	 * @param chapterIndex
	 *            chapter index
	 * @param pageIndex
	 *            current page index
	 * @return bitmap, if the page is blank page, return "NULL", otherwise,
	 *         return the page draw bitmap
	 */
	public abstract Bitmap renderPage(Span bound, int zoom, int chapterIndex,
			int pageIndex);

	/**
	 * Save book cache
	 */
	public abstract void save();

	/**
	 * Get chapter title
	 * 
	 * @param chapterIndex
	 *            chapter number
	 * @param pageIndex
	 *            page number
	 * @return chapter title
	 */
	public abstract String getChapterTitle(int chapterIndex, int pageIndex);

	/**
	 * Get chapter catalog information
	 * 
	 * @return chapter catalog information
	 */
	public abstract Volume getBookInfo();

	/**
	 * Open book judge if has content(book must check whether it's blank book)
	 * 
	 * @return TRUE, book has content, otherwise, FALSE
	 */
	public abstract boolean hasContent();

	/**
	 * Get book current reading chapter and page pointer
	 * 
	 * @param volumeIndex
	 *            chapter index
	 * @param pageIndex
	 *            page index
	 * @return index pointer
	 */
	public abstract Marker getElement(int volumeIndex, int pageIndex);

	/**
	 * Get book reading position pointer for a progress ratio
	 * 
	 * @param ratio
	 *            reading progress
	 * @return position pointer
	 */
	public abstract Marker getPositionAt(float ratio);

	/**
	 * Get book specified reading position pointer
	 * 
	 * @param volumeIndex
	 *            chapter index
	 * @param pageIndex
	 *            page index
	 * @return position pointer
	 */
	public abstract Marker loadPosition(int volumeIndex, int pageIndex);

	/**
	 * Get book next position pointer
	 * 
	 * @param mark
	 *            position pointer
	 * @return (Marker) next position pointer
	 */
	public abstract Marker nextPosition(Marker mark);

	/**
	 * Get book previous position pointer
	 * 
	 * @param mark
	 *            position pointer
	 * @return previous position pointer
	 */
	public abstract Marker previousPosition(Marker mark);

	/**
	 * Judge whether the second position directly follows the first one
	 * 
	 * @param mark
	 *            position pointer
	 * @param preMark
	 *            following position pointer
	 * @return TRUE, adjacent, otherwise, FALSE
	 */
	public final boolean isAdjacent(Marker mark, Marker preMark) {
		// Null markers, or markers from another book, are never adjacent.
		if (mark == null || preMark == null || mark.start != bookId
				|| preMark.start != bookId) {
			return false;
		}

		// If two positions are in same chapter and content is adjacent, return
		// TRUE
		if (mark.end == preMark.end && mark.depth + 1 == preMark.depth) {
			return true;
		}

		// If two positions are in adjacent chapters, the first one at the last
		// position and the second one at the first position
		if (preMark.depth == 0 && mark.end + 1 == preMark.end && isLastPosition(mark)) {
			return true;
		}

		return false;
	}

	/**
	 * Judge the specify position is last position pointer of book(last chapter
	 * and last position)
	 * 
	 * @param mark
	 *            position pointer
	 * @return TRUE, last position, otherwise, FALSE
	 */
	public abstract boolean isLastPosition(Marker mark);

	/**
	 * Get position progress
	 * 
	 * @param chapterIndex
	 *            chapter number
	 * @param pageIndex
	 *            page number
	 * @return progress [MIN:0.0, MAX:1.0]
	 */
	public abstract float getProgress(int chapterIndex, int pageIndex);

	/**
	 * Get book file info save directory
	 * 
	 * @return path
	 */
	protected final String getInfoPath() {
		// Relies on the trailing separator from getCacheDir, e.g. ".../Tale_7/bookinfo".
		return BookParser.getCacheDir(bookId, filePath) + "bookinfo";
	}
}
