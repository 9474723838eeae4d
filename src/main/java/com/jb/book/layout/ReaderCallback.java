/*
 * Everything the reader controller needs outside layout goes through this interface: notices and
 * errors, cache and theme changes, loading a book's Chapter and ParaStyle collections, and storing
 * highlights, notes and bookmarks. ReaderControl forwards each add, update or delete to the
 * matching method. It calls onCacheReady and onDone when a load or mode change finishes.
 */
package com.jb.book.layout;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.book.page.Annotator;
import com.jb.book.page.PageViewer;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.ParaStyle;

public interface ReaderCallback extends PageViewer {

    void setPageTheme(int index);

    void setZoom(int index, float ratio);

    Context getContext();

    public Bitmap getCover(int bookId);

    void onCacheReady();

    void onDone();

    void clearCache();

    /**
     * ReaderControl passes 1 when a file that failed to load exists as a regular file, and 0
     * otherwise, each with the path.
     */
    void showError(int id, Object... params);

    /**
     * Ids used by the reader: 5 for unmounted external storage, 0 for a missing file.
     */
    void showNotice(int id, Object... params);

    void commit();

    void setEncoding(String name);

    Chapter getChapter(int bookIndex);

    void setBookmarkStyle(int index, int style);

    String getPath();

    ParaStyle getParaStyle(int bookIndex);

    /**
     * The returned id becomes the new Segment's markId in addHighlight, and removeHighlight later
     * uses it to address storage.
     */
    public int insertHighlight(int bookId, int chapterId, int charIndex, String text, float ratio, int segmentId);

    public void updateHighlight(int bookId, int chapterId, int charIndex, String text, float ratio, int segmentId);

    public void removeHighlight(int id);

    public void commitHighlights();

    void setNoteStyle(int id, int style);

    public void setNoteColor(int id, int color);

    public void updateNoteText(int id, String text);

    public void deleteNote(int id);

    public void removeNoteCache(int id);

    public void deleteHighlight(int bookId);

    public void saveBookmark(int id, int book, String text, int at, int previous, int size, float progress, int volume, int page, int start, int end, String path);

    public void clearBookmarks(int bookId);

    public void deleteMark(int id);

    public String getBookTitle(int bookId);

    public void openBook(String path, int mode, Annotator annotator);

    public String getTitle(int bookId);
}
