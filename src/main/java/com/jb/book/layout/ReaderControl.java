/*
 * Process-wide singleton that opens books and holds the current reading state, the book's bookmark
 * and note lists, and a background worker. Opening a non-PDF book fills a fresh ReaderController
 * with the target position and hands it to a StartThread. That thread loads the parser and
 * position through loadState, and only then copies the state into this object and sets loaded.
 * PDFs (file type 4) go to a separate viewer activity. Page filling, reflow, marker appends and
 * highlight storage are posted as numbered messages to a ControlHandler on the "GReaderControl"
 * HandlerThread; that handler ignores them while loaded is false. Note and bookmark edits go to
 * storage through the callback and also update the in-memory lists and the page manager.
 */
package com.jb.book.layout;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;

import com.jb.book.config.Settings2;
import com.jb.book.page.Annotator;
import com.jb.book.page.PageRect;
import com.jb.book.page.PageView2;
import com.jb.book.page.Refreshable;
import com.jb.book.parse.BookParser;
import com.jb.book.parse.ImageCache;
import com.jb.book.parse.ParseListener;
import com.jb.book.parse.TextBookParser2;
import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.ParaStyle;
import com.jb.book.parse.model.Segment;
import com.jb.book.parse.model.Volume;
import com.jb.book.parse.text.KeywordSearcher;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.ui.page.bookcase.Page_bookcase;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.pdfdroid.PdfViewerActivity;

public final class ReaderControl extends ReaderController implements Annotator, Refreshable {

    /**
     * Created lazily by getInstance.
     */
    private static ReaderControl instance;

    public ReaderCallback callback;

    /**
     * Items are Segments. index holds the book id the list was loaded for; StartThread compares it
     * with bookId to decide whether to reload.
     */
    Chapter bookmarks;
    /**
     * Entries are BookInfo notes. id is the book id the list was loaded for; it is compared in
     * StartThread and passed to deleteHighlight.
     */
    ParaStyle highlights;
    /**
     * Set only by StartThread after a successful, uncancelled load is committed. It is cleared by
     * reset or by a failed load.
     */
    boolean loaded = false;
    private HandlerThread workerThread = null;
    private StartThread startThread = null;
    ControlHandler handler;
    KeywordSearcher pageLoader = null;
    /**
     * Makes initHandler create the worker thread and handler only once.
     */
    private boolean handlerReady = false;
    /**
     * Selects where getBookmarks reads from.
     */
    private boolean pdfMode = false;

    private ReaderControl() {
        updateManager(this);
        initHandler();
    }

    private void initHandler() {
        if (!handlerReady) {
            workerThread = new HandlerThread("GReaderControl");
            workerThread.start();
            handler = new ControlHandler(this, workerThread.getLooper());
            handlerReady = true;
        }
    }

    /**
     * Acts only while a book is loaded. Book id (bookId) -2 and -1 for the other fields mark "no book".
     * Because bookId becomes -2, setTypeface and setPageTheme stop queuing reflows, since they
     * require bookId >= -1.
     */
    private void reset() {
        if (loaded) {
            // loaded is cleared first, so the worker drops any later messages before the manager
            // is cleared.
            loaded = false;
            manager.showCurrentText();
            manager.reset();
            bookId = -2;
            key = null;
            fileType = -1;
            progress = -1.0f;
            markIndex = -1;
            itemIndex = -1;
            lineIndex = -1;
        }
    }

    /**
     * Writes 1 to the database and bookcase entry for the current book when bookmarks has at least
     * one item. Writes 0 when the list or its items are null or empty.
     */
    private static void updateBookmarkState() {
        boolean hasBookmarks = false;
        ReaderControl inst = ReaderControl.getInstance();
        if ((inst.bookmarks != null) && (inst.bookmarks.items != null) && (inst.bookmarks.items.size() > 0)) {
            hasBookmarks = true;
        }
        if (hasBookmarks) {
            BookDatabase.getInstance().updateExistBookmark(ReaderControl.getInstance().bookId, 1);
            Page_bookcase.setBookPosition(ReaderControl.getInstance().bookId, 1);
        } else {
            BookDatabase.getInstance().updateExistBookmark(ReaderControl.getInstance().bookId, 0);
            Page_bookcase.setBookPosition(ReaderControl.getInstance().bookId, 0);
        }
    }

    private void flushCache() {
        callback.clearCache();
    }

    public static ReaderControl getInstance() {
        if (instance == null) instance = new ReaderControl();
        return instance;
    }

    //advance to certain point in the book
    private void openWithProgress(int bookId, String path, int fileType, float p) {
        initHandler();
        TextLayout.getInstance().configure(Settings2.fontSize, Settings2.contentWidth, Settings2.contentHeight);
        flushCache();

        // Clamps p to [0,1] through a scaled copy. For example, p = 1.25 gives start 12500 >
        // 10000, so p becomes 1.0; p = -0.3 gives -3000, so p becomes 0.
        int start = (int) (p * 10000);
        if (start < 0) p = 0f;
        if (start > 10000) p = 1.0f;

        // The target lives in a separate ReaderController until StartThread commits it. A failed
        // or cancelled load therefore leaves bookId, key, fileType and the position fields
        // unchanged. With progress >= 0, loadState positions by ratio.
        ReaderController preload = new ReaderController();
        preload.updateManager(this);
        preload.bookId = bookId;
        preload.fileType = fileType;
        preload.key = path;
        preload.progress = p;
        // Only the newest StartThread is referenced, so refresh can cancel only that one.
        startThread = new StartThread(this, preload);
        startThread.start();
    }

    /**
     * Runs on the StartThread. It reuses the manager's parser when it belongs to the same book;
     * otherwise it fetches one from ImageCache, and with none it reports the file state and fails.
     * The position comes from progress when that is >= 0. Otherwise it uses markIndex with
     * lineIndex, or with itemIndex when lineIndex is negative. It then falls back to element 0 of
     * that mark and finally element 0 of mark 0. Returns whether the manager accepted the
     * position.
     */
    static boolean loadState(ReaderController preload) {
        PageManager created = preload.manager;

        int bookIndex = preload.bookId;
        String fullPath = preload.key;
        int fileType = preload.fileType;

        BookParser prototype = preload.manager.parser;
        if ((prototype == null) || (prototype.bookId != bookIndex)) {
            prototype = ImageCache.getInstance().get(bookIndex, fileType, fullPath);
            if (prototype == null) {
                // Only reports the error; the null check below does the return.
                ReaderControl.getInstance().notifyFileState(fullPath);
            }
        }
        preload.manager.parser = prototype;
        if (preload.manager.parser == null)
            return false;

        Marker pos = null;

        if (preload.progress >= 0) {//relocate desired position
            pos = preload.manager.parser.getPositionAt(preload.progress);
        } else {
            if (preload.lineIndex >= 0) {
                pos = preload.manager.parser.getElement(preload.markIndex, preload.lineIndex);
            } else {
                pos = preload.manager.parser.loadPosition(preload.markIndex, preload.itemIndex);
            }
            if (pos == null) {
                pos = preload.manager.parser.getElement(preload.markIndex, 0);
            }
            if (pos == null) {
                pos = preload.manager.parser.getElement(0, 0);
            }
        }
        if (pos == null) {
            ReaderControl.getInstance().notifyFileState(preload.key);
            return false;
        }
        return created.accept(pos);
    }


    /**
     * Called after a load fails. A path that exists as a regular file gives error 1, anything else
     * error 0; a null path shows nothing.
     */
    private void notifyFileState(String path) {
        if (path != null) {

            File test = new File(path);
            if (test.exists() && test.isFile()) {
                callback.showError(1, path);
            } else {
                callback.showError(0, path);
            }

        }
    }

    public void clearFileType() {
        fileType = -1;
    }

    /**
     * Builds a BookInfo stamped with the current offset and local time and appends it to
     * highlights. If the manager is type 1, it draws the mark on the page layout, and then it
     * stores it. The id is the current millisecond time cast to int, and the same id goes to
     * highlightSelection and saveBookmark.
     */
    public BookInfo addBookmark(String text, int at, int prev, int size, int volume, int page, int start, int end, String path, PageRect bounds) {
        float ratio = manager.getCurrentOffset();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = formatter.format(new Date(System.currentTimeMillis()));
        int index = (int) System.currentTimeMillis();
        BookInfo newMark = new BookInfo(index, text, timeStamp, at, prev, size, ratio, start, end, path);
        if (highlights != null) {
            highlights.entries.add(newMark);
        } else {
            // Loaded on first use. If the callback returns null, the mark is still drawn and saved
            // but kept in no list.
            highlights = callback.getParaStyle(bookId);
            if (highlights != null) {
                highlights.entries.add(newMark);
            }
        }
        if (manager.type == 1) {
            ((PageLayout) manager).highlightSelection(bounds, index, end, path);
        }
        callback.saveBookmark(index, bookId, text, at, prev, size, ratio, volume, page, start, end, path);
        return newMark;
    }

    /**
     * Inserts through the callback first to obtain markId. With a loaded list, a new Segment is
     * built and appended. When the list was null, it is loaded from storage instead, and its first
     * item is returned, or null if it is empty. Either way the bookmark flag is refreshed.
     */
    Segment addHighlight(int bookId, int chapterId, int charIndex, String text, float ratio, int segmentId) {
        int markId = callback.insertHighlight(bookId, chapterId, charIndex, text, ratio, segmentId);
        Segment newMark = null;
        if (bookmarks != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = formatter.format(new Date(System.currentTimeMillis()));
            newMark = new Segment(markId, text, timeStamp, chapterId, charIndex, ratio, segmentId);
            bookmarks.items.add(newMark);
        } else {
            bookmarks = callback.getChapter(this.bookId);
            if ((bookmarks != null) && (bookmarks.items.size() > 0)) {
                newMark = (Segment) bookmarks.items.get(0);
            }
        }
        updateBookmarkState();
        return newMark;
    }

    public void setEncoding(final String code) {
        BookParser reader = manager.parser;
        // only plain text books carry an encoding
        if ((reader == null) || (reader.formatType != 2)) return;
        TextBookParser2 parser = (TextBookParser2) reader;

        // Acts only when the requested encoding differs from the parser's, compared ignoring case.
        // It then switches encoding, recounts, reopens at the saved ratio and restarts the
        // background search from offset 0.
        if (!parser.getEncoding().equalsIgnoreCase(code)) {
            float ratio = manager.getCurrentRatio();
            // -1 means the manager has no current ratio, so the stored progress of the book at
            // this path is used. If no record is found, -1 stays and openWithProgress clamps it to
            // 0 (start -10000 < 0).
            if (ratio == -1) {
                BookRecord book = BookDatabase.getInstance().findBookByPath(key);
                if (book != null) ratio = book.progress;
            }
            parser.setEncoding(code);
            parser.recountLength();

            openWithProgress(bookId, key, fileType, ratio);
            if (pageLoader == null) {
                pageLoader = new KeywordSearcher(callback.getContext(), parser);
            }
            pageLoader.stop();
            parser.resetReadOffset();
            parser.reset2();
            pageLoader.search(key, parser.getEncoding(), 0L, bookId, parser);
        }
    }

    public void seekProgress(float ratio) {
        openWithProgress(bookId, key, fileType, ratio);
    }

    public void seekPage(int page) {
        // File type 4 is PDF: page changes go to the viewer instead of reopening the book.
        if (4 == fileType) {
            BaseViewerActivity.instance.openChapter(page);
        } else {
            openBookAt(bookId, key, fileType, page, 0, 0);
        }
    }

    public void deleteNote(int id) {
        if ((highlights == null) || (highlights.entries == null)) return;
        List<BookInfo> items = highlights.entries;
        callback.deleteNote(id);
        int count = 0;
        // The break right after remove matters: continuing a for-each after removing from a
        // standard list throws ConcurrentModificationException. Only the first entry with the id
        // is removed.
        for (BookInfo info : items) {
            if (info.id == id) {
                items.remove(count);
                break;
            }
            ++count;
        }
        manager.setSize(id);
        callback.commit();
        callback.removeNoteCache(id);
    }

    /**
     * Deletes each id from storage and removes at most the first matching entry per id. Unlike
     * deleteNote, it does not notify the manager, commit or drop the note cache.
     */
    public void removeNotes(List<Integer> notes) {
        if ((notes == null) || (highlights == null) || (highlights.entries == null)) return;
        List<BookInfo> items = highlights.entries;
        for (Integer item : notes) {
            callback.deleteNote(item);
            int i = 0;
            for (BookInfo bi : items) {
                if (bi.id == item) {
                    items.remove(i);
                    break;
                }
                ++i;
            }
        }
    }

    /**
     * Acts only on a note already in highlights. The style is kept in the entry's endIndex field.
     */
    public void setNoteStyle(int id, int style) {
        BookInfo mark = findNote(id);
        if (mark != null) {
            callback.setNoteStyle(id, style);
            mark.endIndex = style;
            manager.setPosition(id, style);
        }
    }

    /**
     * Writes the ratio for the given chapter index through updateHighlight, with offset 0, empty
     * text and segment 0.
     */
    public void seekFraction(int index, float ratio) {
        saveHighlight(bookId, index, 0, "", ratio, 0);
    }

    public void seekChapter(int page, int offset, int element) {
        // For PDFs only the page is used; offset and element are ignored.
        if (4 == fileType) {
            BaseViewerActivity.instance.goToPage(page);
        } else {
            openBookAt(bookId, key, fileType, page, offset, element);
        }
    }

    /**
     * File type 4 commits the state immediately and starts PdfViewerActivity with page, book id and
     * stored zoom; a missing file ends the open with onDone and an error. Other file types load
     * asynchronously with progress -1, so loadState positions by page, offset and element.
     */
    public void openBookAt(int bookId, String path, int fileType, int page, int offset, int element) {
        flushCache();
        if (4 == fileType) {
            // On the PDF path the state fields are committed before the viewer starts, and they
            // stay set even when the file is missing.
            this.bookId = bookId;
            key = path;
            this.fileType = fileType;
            markIndex = page;
            itemIndex = offset;
            lineIndex = element;

            File file = new File(path);
            if (file.exists()) {
                Uri pdfUri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
                intent.putExtra("pageno", page);
                intent.putExtra("bookid", this.bookId);
                BookRecord book = BookDatabase.getInstance().findBookById(bookId);
                if (book != null) {
                    intent.putExtra("zoom", book.scale);
                }
                intent.setClass(GOBook.instance, PdfViewerActivity.class);
                GOBook.instance.startActivityForResult(intent, 1);
            } else {
                notifyDone();
                notifyFileState(path);
            }
        } else {
            ReaderController preload = new ReaderController();
            preload.updateManager(this);
            initHandler();
            TextLayout.getInstance().configure(Settings2.fontSize, Settings2.contentWidth, Settings2.contentHeight);
            preload.bookId = bookId;
            preload.fileType = fileType;
            preload.key = path;
            // -1 makes loadState skip the ratio branch and position by page, offset and element.
            preload.progress = -1;
            preload.markIndex = page;
            preload.itemIndex = offset;
            preload.lineIndex = element;
            startThread = new StartThread(this, preload);
            startThread.start();
        }
    }

    public void setTypeface(Typeface typeface) {
        TextLayout.getInstance().setTypeface(typeface);
        // Removing any pending reflow and posting at the front merges repeated changes into one
        // reflow that runs before queued page loads.
        if (bookId >= -1) {
            // message 3: reflow the pages
            handler.removeMessages(3);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * Sent to the front so the page pick runs before any queued page loads.
     */
    void postPickPage(LayoutBlock block, PageView2 view, int index) {
        Message msg = handler.obtainMessage();
        msg.what = 8;
        msg.obj = new PendingMessage(block, view, index);
        handler.sendMessageAtFrontOfQueue(msg);
    }

    public void setParseListener(ParseListener listener) {
        BookParser reader = manager.parser;
        // Only a text parser (file type 2) that is still parsing gets the listener.
        if ((reader != null) && (fileType == 2)) {
            TextBookParser2 parser = (TextBookParser2) reader;
            if (!parser.isFinished()) {
                parser.setListener(listener);
            }
        }
    }

    /**
     * Queued behind pending work. ControlHandler prepends the marker only if the manager still
     * reports it as selected.
     */
    void postPrepend(Marker marker) {
        Message msg = handler.obtainMessage();
        msg.obj = marker;
        msg.what = 7;
        handler.sendMessage(msg);
    }

    @Override
    public void setValue(int key, int value) {
    }

    /**
     * Updates the note text and commits. On a type 1 manager it also updates the text shown by the
     * page listener.
     */
    @Override
    public void setLabel(int index, String text) {
        updateNoteText(index, text);
        callback.commit();
        if (manager.type == 1) {
            ((PageLayout) manager).listener.setText(index, text);
        }
    }

    public void setPageTheme(int index) {
        // Same merged front-of-queue reflow as setTypeface, after changing the text size.
        TextLayout.getInstance().setTextSize(index);
        if (bookId >= -1) {
            // message 3: reflow the pages
            handler.removeMessages(3);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    void setNoteColor(int index, int style) {
        callback.setNoteColor(index, style);
    }

    /**
     * Runs on the worker for message 4 and directly from seekFraction.
     */
    void saveHighlight(int book, int chapter, int offset, String text, float ratio, int segmentId) {
        callback.updateHighlight(book, chapter, offset, text, ratio, segmentId);
    }

    void postAppend(Marker marker) {
        Message msg = handler.obtainMessage();
        msg.obj = marker;
        msg.what = 6;
        handler.sendMessage(msg);
    }

    /**
     * Paths under /sdcard/ need external storage in the "mounted" state, otherwise notice 5 is
     * shown. Else a missing or non-regular file gives notice 0. Both cases first drop the loaded
     * book.
     */
    void checkFile(String path) {
        // When storage is not mounted, the file itself is not checked.
        if (path.indexOf("/sdcard/") >= 0 && !Environment.getExternalStorageState().equals("mounted")) {
            ReaderControl.getInstance().reset();
            callback.showNotice(5);
        } else {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                ReaderControl.getInstance().reset();
                callback.showNotice(0, path);
            }
        }
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * The new text is kept in the entry's path field and passed to the manager's setFontName.
     */
    public void updateNoteText(int id, String text) {
        BookInfo mark = findNote(id);
        if (mark != null) {
            callback.updateNoteText(id, text);
            mark.path = text;
            manager.setFontName(id, text);
        }
    }

    public void applyModeChange(int mode, int old) {
        // Pending page loads (1, 2) and page picks (8) are dropped before the manager is swapped.
        // Mode 0 or 2 entered from mode 1 replaces the PageScroller with a PageLayout synced by
        // syncLayout; entered from any other mode it only sends 37 to the main screen. Mode 1
        // entered from 0 or 2 rebuilds a PageScroller from the layout; from any other mode nothing
        // changes.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(8);
        switch (mode) {
            case 0:
                if (1 == old) {
                    PageScroller pm = ((PageScroller) manager);
                    manager = new PageLayout(this);
                    PageManager.syncLayout(pm, (PageLayout) manager);
                } else {
                    GOBook.mainScreen.sendMessageId(37);
                }
                break;
            case 1:
                if ((2 == old) || (0 == old)) {
                    PageLayout pm = ((PageLayout) manager);
                    manager = new PageScroller(this);
                    PageScroller scroller = (PageScroller) manager;

                    // The layout's listener is recycled. The scroller then takes the parser and
                    // the markers list object itself, not a copy.
                    pm.listener.recycle();
                    scroller.markers.clear();
                    scroller.items.clear();
                    scroller.currentIndex = -1;
                    scroller.parser = pm.parser;
                    scroller.markers = pm.markers;
                    // Blocks are flattened row by row, and idx advances only on non-current
                    // blocks, so currentIndex ends up as the current block's flat index. For
                    // example, with rows of 3 and 2 blocks and the current block at row 1, col 0,
                    // the first row takes idx to 3 and currentIndex becomes 3.
                    int idx = 0;
                    for (int i = 0; i < pm.rows.size(); ++i) {
                        List row = (List) pm.rows.get(i);
                        for (int j = 0; j < row.size(); ++j) {
                            scroller.items.add((LayoutBlock) row.get(j));
                            if ((i == pm.currentRow) && (j == pm.currentCol)) {
                                scroller.currentIndex = idx;
                            } else {
                                ++idx;
                            }
                        }
                    }
                    // Stacks blocks from 0: each padTop is the previous padTop plus the previous
                    // lineWidth plus line spacing. Widths 100 and 80 with spacing 10 give 0, 110,
                    // 200.
                    if (scroller.items.size() > 0) {
                        LayoutBlock itemA = (LayoutBlock) scroller.items.get(0);
                        itemA.padTop = 0;
                        for (int i = 1; i < scroller.items.size(); ++i) {
                            LayoutBlock itemB = (LayoutBlock) scroller.items.get(i);
                            itemB.padTop = itemA.padTop + itemA.lineWidth + Settings2.lineSpacing;
                            itemA = itemB;
                        }
                        PageScroller.centerItems(scroller.items, 0, scroller.items.size());
                        scroller.updateMarks(scroller.items, 0, scroller.items.size());
                    }
                    // The callback hears that the cache is ready only on this rebuild path.
                    ReaderControl.getInstance().notifyCacheReady();
                }
                break;
            case 2:
                if (1 == old) {
                    PageScroller pm = ((PageScroller) manager);
                    manager = new PageLayout(this);
                    PageManager.syncLayout(pm, (PageLayout) manager);
                } else {
                    GOBook.mainScreen.sendMessageId(37);
                }
                break;
            default:
        }
    }

    /**
     * -1 for a PDF (file type 4) or without a page manager.
     */
    public int getPageIndex() {
        return (4 == fileType) ? -1 :
                (manager == null ? -1 : manager.getCurrentPosition());
    }

    public void pauseReading() {
        // Acts only while a book is loaded and a manager exists.
        if (loaded) {
            if (manager != null) {
                manager.showCurrentText();
            }
        }
    }

    public void resumeReading() {
        manager.applyMarks();
    }

    /**
     * bookmarks must be loaded. Storage is cleared by the list's index (its book id) before the
     * in-memory list is emptied.
     */
    public void clearBookmarks() {
        callback.clearBookmarks(bookmarks.index);
        bookmarks.items.clear();
        manager.refreshButtons();
        manager.onPause();
        updateBookmarkState();
    }

    /**
     * highlights must be loaded. It deletes by its id, empties the entries, drops cached lines and
     * commits.
     */
    public void clearHighlights() {
        callback.deleteHighlight(highlights.id);
        highlights.entries.clear();
        manager.clearLineCache();
        callback.commitHighlights();
    }

    /**
     * index is a position in bookmarks.items. Storage is addressed by the segment's markId.
     */
    public void removeHighlightAt(int index) {
        callback.removeHighlight(((Segment) bookmarks.items.get(index)).markId);
        // The segment is read before removeAt so the manager can be told which mark changed.
        Segment marker = (Segment) bookmarks.items.get(index);
        bookmarks.removeAt(index);
        manager.refreshButtons();
        manager.onMarkChanged(marker);
        updateBookmarkState();
    }

    /**
     * Matches entries by markId, not by identity.
     */
    public void removeHighlight(Segment bookmark) {
        callback.removeHighlight(bookmark.markId);
        for (int i = 0; i < bookmarks.items.size(); ++i) {
            if (((Segment) bookmarks.items.get(i)).markId == bookmark.markId) {
                bookmarks.removeAt(i);
            }
        }
        manager.refreshButtons();
        manager.onMarkChanged(bookmark);
        updateBookmarkState();
    }

    /**
     * Linear search for the first entry with this id. Returns null when there is none or when
     * highlights is not loaded.
     */
    public BookInfo findNote(int id) {
        if ((highlights == null) || (highlights.entries == null)) return null;
        for (BookInfo mark : (List<BookInfo>) highlights.entries) {
            if (mark.id == id) {
                return mark;
            }
        }
        return null;
    }

    public void refreshLayout() {
        manager.showCurrentLine();
    }

    public float getProgress() {
        return manager.getCurrentOffset();
    }

    /**
     * Marks the latest StartThread cancelled and forgets it. That thread still runs loadState, but
     * afterwards it reports done and leaves loaded false without committing the new state.
     */
    @Override
    public void refresh() {
        if (startThread != null) {
            startThread.cancelled = true;
            startThread = null;
        }
    }

    void notifyCacheReady() {
        callback.onCacheReady();
    }

    public void notifyDone() {
        callback.onDone();
    }

    void applyNoteColorTwo() {
        setNoteColor(3000, 2);
    }

    void applyNoteColorThree() {
        setNoteColor(3000, 3);
    }

    void requestPrevPage() {
        // Starts the self-repeating backward fill of message 2.
        handler.sendEmptyMessage(2);
    }

    void requestNextPage() {
        // Starts the self-repeating forward fill of message 1.
        handler.sendEmptyMessage(1);
    }

    /**
     * Reads up to 40 bytes from the start of the current file. Returns null when fewer than 3
     * bytes are read, including -1 at end of file. If opening or reading throws, the buffer is
     * returned as filled so far.
     */
    public byte[] readHeader() {
        byte[] buffer = new byte[40];
        FileInputStream source;
        try {
            source = new FileInputStream(key);
            int size = source.read(buffer);
            if (size < 3) return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public String getEncoding() {
        BookParser reader = manager.parser;
        // Only text parsers (format type 2) carry an encoding; other parsers, or none, give null.
        if ((reader != null) && (reader.formatType == 2)) {
            TextBookParser2 parser = (TextBookParser2) reader;
            return parser.getEncoding();
        }
        return null;
    }

    public List getChapters() {
        // For PDFs the list comes from the viewer's document. Otherwise it is the parser's volume
        // entries, or null without a parser or volume.
        if (4 == fileType) {
            return BaseViewerActivity.instance.getDocument().b();
        } else {
            final BookParser reader = manager.parser;
            if (reader == null) return null;
            Volume info = reader.getBookInfo();
            return (info == null) ? null : info.entries;
        }
    }

    public PageManager getState() {
        return manager;
    }

    public Chapter getBookmarks() {
        // In PDF mode the PDF controller's bookmarks are returned instead of this book's list.
        return pdfMode ? org.lanreren.pdfdroid.PdfReaderController.getInstance().getBookmarks() : bookmarks;
    }

    public ParaStyle getHighlights() {
        return highlights;
    }

    public String getBookTitle() {
        return callback.getBookTitle(bookId);
    }

    public void closeBook() {
        // Writes the bookmark flag while bookId still names the closing book, because reset then
        // sets it to -2.
        updateBookmarkState();
        reset();
        ImageCache.getInstance().clear();
    }

    public void refreshAll() {
        // Reconfigures the text layout from the current settings and queues the merged reflow
        // regardless of bookId, unlike setTypeface and setPageTheme.
        TextLayout.getInstance().configure(Settings2.fontSize, Settings2.contentWidth, Settings2.contentHeight);
        // message 3: reflow the pages
        handler.removeMessages(3);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageAtFrontOfQueue(msg);
    }

    public boolean isPdfMode() {
        return pdfMode;
    }

    public void setPdfMode(boolean pdfMode) {
        this.pdfMode = pdfMode;
    }
}
