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
public final class f {
    private static f instance;
    /** One thumbnail slot per page. */
    public WeakReference[] a = new WeakReference[0];
    private BaseViewerActivity viewer;
    private int bookId = -1;

    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Binds the viewer and its book; the thumbnails are kept while the book stays the same. */
    public final void a(BaseViewerActivity activity, int id) {
        if (id != bookId || a.length != activity.getPageCount()) {
            a = new WeakReference[activity.getPageCount()];
        }
        viewer = activity;
        bookId = id;
    }

    /** Bookmarks a page. */
    public final void a(int page) {
        if (!c(page)) {
            BookDatabase.insertBookmark(bookId, "", page, 0, (page + 1) * 1.0f / f(), 0);
        }
    }

    /** Removes the bookmarks of a page. */
    public final void b(int page) {
        BookDatabase.deleteBookmarksByChapter(bookId, page);
    }

    public final boolean c(int page) {
        Chapter bookmarks = k();
        if (bookmarks != null) {
            for (Iterator it = bookmarks.items.iterator(); it.hasNext();) {
                if (((Segment) it.next()).lineWidth == page) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes all bookmarks of the book. */
    public final void d() {
        BookDatabase.deleteBookmarksByBook(bookId);
    }

    /** The book with its bookmarks (Segment.lineWidth = page). */
    public final Chapter k() {
        return BookDatabase.getBookDetail(bookId);
    }

    public final int e() {
        return BaseViewerActivity.getCurrentPage();
    }

    public final int f() {
        return viewer.getPageCount();
    }

    public final DecodeService g() {
        return viewer.getDocModel();
    }

    public final DocumentView h() {
        return BaseViewerActivity.getPageView();
    }

    /** Toggles portrait/landscape. */
    public final void i() {
        Settings2.fontStyle = Settings2.fontStyle == 1 ? 0 : 1;
        viewer.setOrientation(Settings2.fontStyle);
    }

    /** The zoom, 1.0 = page width. */
    public final float j() {
        return BaseViewerActivity.getPageView().zoomModel.getZoom();
    }

    public final int l() {
        return bookId;
    }

    public final BaseViewerActivity m() {
        return viewer;
    }

    /** Stores whether the book has bookmarks, for the shelf's bookmark ribbon. */
    public static void c() {
        Chapter bookmarks = a().k();
        int flag = bookmarks != null && bookmarks.items.size() > 0 ? 1 : 0;
        BookDatabase.updateExistBookmark(a().bookId, flag);
        Page_bookcase.setBookPosition(a().bookId, flag);
    }

    /** Lets the paused viewer go; the next resume binds it again. */
    public final void b() {
        viewer = null;
    }
}
