/*
 * Lazily created singleton that ties a bound BaseViewerActivity and book id to BookDatabase
 * bookmark rows and per-page thumbnail slots. bind() must run before the page, viewer and
 * orientation methods, which dereference viewer; after releaseViewer() those methods fail until
 * the next bind(). The bookmark methods read and write rows by bookId, which is -1 until the first
 * bind.
 */
package org.lanreren.pdfdroid;

import com.jb.book.config.Settings2;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.Segment;
import com.jb.data.BookDatabase;
import com.jb.ui.page.bookcase.Page_bookcase;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DocumentView;
import org.lanreren.core.DecodeService;

/**
 * The PDF reading controller: the viewer and book in use, their page thumbnails and bookmarks.
 * A bookmark is a bookmarks row whose rd_chapterId is the page.
 */
public final class PdfReaderController {
    private static PdfReaderController instance;
    /** One thumbnail slot per page. */
    public WeakReference[] thumbnailRefs = new WeakReference[0];
    private BaseViewerActivity viewer;
    private int bookId = -1;

    public static PdfReaderController getInstance() {
        if (instance == null) {
            instance = new PdfReaderController();
        }
        return instance;
    }

    /** Binds the viewer and its book; the thumbnails are kept while the book stays the same. */
    public final void bind(BaseViewerActivity activity, int id) {
        // bookId is compared before it is overwritten. A new book or a changed page count replaces
        // the array with empty slots, while the same book keeps its cached thumbnails.
        if (id != bookId || thumbnailRefs.length != activity.getPageCount()) {
            thumbnailRefs = new WeakReference[activity.getPageCount()];
        }
        viewer = activity;
        bookId = id;
    }

    /** Bookmarks a page. */
    public final void addBookmark(int page) {
        if (!isBookmarked(page)) {
            // The page is passed where a chapter id goes. Progress is (page + 1) / count, so page
            // 4 of 10 records 0.5. Repeated calls for the same page add nothing.
            BookDatabase.insertBookmark(bookId, "", page, 0, (page + 1) * 1.0f / getPageCount(), 0);
        }
    }

    /** Removes the bookmarks of a page. */
    public final void removeBookmark(int page) {
        // Deletes every row of this book whose chapter id equals the page, so duplicates are
        // removed as well.
        BookDatabase.deleteBookmarksByChapter(bookId, page);
    }

    public final boolean isBookmarked(int page) {
        Chapter bookmarks = getBookmarks();
        if (bookmarks != null) {
            // A linear scan of the book's bookmark segments; a null result from the database
            // counts as no bookmarks.
            for (Iterator it = bookmarks.items.iterator(); it.hasNext();) {
                if (((Segment) it.next()).chapterId == page) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes all bookmarks of the book. */
    public final void removeAllBookmarks() {
        BookDatabase.deleteBookmarksByBook(bookId);
    }

    /** The book with its bookmarks (Segment.chapterId = page). */
    public final Chapter getBookmarks() {
        return BookDatabase.getBookDetail(bookId);
    }

    public final int getCurrentPageIndex() {
        return BaseViewerActivity.getCurrentPage();
    }

    public final int getPageCount() {
        return viewer.getPageCount();
    }

    public final DecodeService getDecodeService() {
        return viewer.getDocModel();
    }

    public final DocumentView getDocumentView() {
        return BaseViewerActivity.getPageView();
    }

    /** Toggles portrait/landscape. */
    public final void switchOrientation() {
        // Flips the shared Settings2 value between 1 and 0, with any other value becoming 1, and
        // passes the new value to the viewer.
        Settings2.fontStyle = Settings2.fontStyle == 1 ? 0 : 1;
        viewer.setOrientation(Settings2.fontStyle);
    }

    /** The zoom, 1.0 = page width. */
    public final float getZoom() {
        return BaseViewerActivity.getPageView().zoomModel.getZoom();
    }

    public final int getBookId() {
        return bookId;
    }

    public final BaseViewerActivity getViewer() {
        return viewer;
    }

    /** Stores whether the book has bookmarks, for the shelf's bookmark ribbon. */
    public static void storeBookmarkFlag() {
        Chapter bookmarks = getInstance().getBookmarks();
        // The flag is 1 when at least one bookmark exists and 0 otherwise; it goes to both the
        // database and the shelf.
        int flag = bookmarks != null && bookmarks.items.size() > 0 ? 1 : 0;
        BookDatabase.updateExistBookmark(getInstance().bookId, flag);
        Page_bookcase.setBookPosition(getInstance().bookId, flag);
    }

    /** Lets the paused viewer go; the next resume binds it again. */
    public final void releaseViewer() {
        viewer = null;
    }
}
