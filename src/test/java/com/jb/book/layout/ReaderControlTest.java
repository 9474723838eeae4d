/*
 * Drives the real ReaderControl singleton end to end under Robolectric. Each test starts from
 * reset data and a launched GOBook, stores a generated book in BookDatabase and opens it as the
 * shelf does. Opening and layout partly run on worker threads, so the helpers pump the main looper
 * with short sleeps and poll for state changes instead of waiting on callbacks. Helpers read the
 * shown page straight from PageLayout rows or PageScroller items, and tests that change shared
 * Settings2 values put them back afterwards.
 */
package com.jb.book.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jb.book.config.Settings2;
import com.jb.book.page.PageRect;
import com.jb.book.parse.model.BookInfo;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.test.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading a TXT book through ReaderControl as the shelf opens it (GOBook started, openBookAt with the
 * book's saved position), in page-flip mode 2 (PageLayout shown by PageView3).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderControlTest {
    /**
     * 600 numbered lines, so seeks and reopened positions can be checked by line number.
     */
    private static final int LINES = 600;
    private ReaderControl rc;
    private BookRecord book;

    @Before
    public void start() throws Exception {
        TestEnv.resetData();
        Robolectric.buildActivity(GOBook.class).setup();
        idle();
        // The nanoTime suffix gives each test its own file name.
        File file = new File(TestEnv.DATA_DIR, "book" + System.nanoTime() + ".txt");
        try (FileWriter w = new FileWriter(file)) {
            for (int i = 1; i <= LINES; i++) {
                w.write("Line " + i + " of the book.\n");
            }
        }
        // Stored through insertBooks() so that open() can reload the record by id.
        book = new BookRecord("book", file.getAbsolutePath(), 2, "B");
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(book);
        BookDatabase.insertBooks(list);
        // Must be set before opening, because the mode it selects decides which PageManager
        // opening builds.
        Settings2.scrollLimit = 2;
        rc = ReaderControl.getInstance();
        open();
    }

    /** Opens the book at the position the database holds, as a shelf tap does. */
    private void open() {
        BookRecord b = BookDatabase.findBookById(book.id);
        // The old state is kept so the wait below can tell when opening has committed a new
        // PageManager.
        PageManager before = rc.getState();
        rc.openBookAt(b.id, b.localPath, b.fileType, b.width, b.height, b.version);
        // Waits up to 300 idle rounds until the book is loaded, a new state is in place and GOBook
        // has its reader; the assert then fails instead of hanging.
        for (int i = 0; i < 300 && !(rc.loaded && rc.getState() != before && GOBook.instance.reader != null); i++) {
            idle();
        }
        assertTrue(rc.loaded);
        idle();
    }

    /**
     * Drains the main looper three times with 15 ms sleeps in between, so work that worker threads
     * post meanwhile also runs, then drains once more.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PageLayout layout() {
        return (PageLayout) rc.getState();
    }

    /** The blocks of the current page: from its first block up to the next page's first block. */
    private List page() {
        PageLayout pl = layout();
        // the worker thread lays out more pages under the same lock
        synchronized (pl) {
            List row = (List) pl.rows.get(pl.currentRow);
            int[] next = pl.locateAfter(pl.currentRow, pl.currentCol);
            // The page ends where the next page starts when that is in the same row; otherwise,
            // including {-1, -1} at the end of the book, it runs to the end of the row.
            return new ArrayList(row.subList(pl.currentCol, next[0] == pl.currentRow ? next[1] : row.size()));
        }
    }

    private String first() {
        return ((LayoutBlock) page().get(0)).getText();
    }

    private String last() {
        List page = page();
        return ((LayoutBlock) page.get(page.size() - 1)).getText();
    }

    /** Turns pages forward (or back) until the "Last page" ("First page") toast shows. */
    private int turnToEdge(boolean forward) {
        String edge = GOBook.instance.getString(forward ? com.jb.gobook.R.string.last_page : com.jb.gobook.R.string.first_page);
        // ShadowToast is reset so that a toast from before the loop does not end it at once.
        ShadowToast.reset();
        int turns = 0;
        // At most 200 turns, so a missing toast fails the assertions instead of looping forever.
        for (; turns < 200 && !edge.equals(ShadowToast.getTextOfLatestToast()); turns++) {
            if (forward) {
                layout().onPageDown();
            } else {
                layout().onPageUp();
            }
            idle();
            List page = page();
            // Starts at minus one gap because n lines have n - 1 gaps: three 30-unit lines with
            // spacing 5 give -5 + 3 * 35 = 100.
            float used = -Settings2.lineSpacing;
            for (Object b : page) {
                used += ((LayoutBlock) b).lineWidth + Settings2.lineSpacing;
            }
            // A single line may be taller than the page, since PageLayout gives such a block a
            // page of its own.
            assertTrue("page fits the height", page.size() == 1 || used <= TextLayout.getInstance().pageHeight);
        }
        return turns;
    }

    @Test
    public void opensAndTurnsPagesToTheEndAndBack() {
        assertEquals("Line 1 of the book.", first());
        int forward = turnToEdge(true);
        assertEquals("Line " + LINES + " of the book.", last());
        assertTrue(layout().isLastSelectable());
        int back = turnToEdge(false);
        assertEquals("Line 1 of the book.", first());
        // Paging back to the start must take as many turns as paging forward to the end.
        assertEquals(forward, back);
    }

    @Test
    public void savesThePositionAndReopensThere() {
        for (int i = 0; i < 30; i++) {
            layout().onPageDown();
            idle();
        }
        String shown = first();
        // The first block's start offset is what pauseReading() must save; it is compared with the
        // record's height field.
        int start = ((LayoutBlock) page().get(0)).start;
        rc.pauseReading();
        BookRecord saved = BookDatabase.findBookById(book.id);
        assertEquals(start, saved.height);
        assertEquals(rc.getProgress(), saved.progress, 0.0001f);
        // After 30 turns from the start of the 600-line book, the position must be past halfway
        // but not at the end.
        assertTrue(saved.progress > 0.5f && saved.progress < 1f);

        // closeBook() clears loaded, and open() rereads the saved record, so seeing the same first
        // line proves the position was restored.
        rc.closeBook();
        assertFalse(rc.loaded);
        open();
        assertEquals(shown, first());
    }

    @Test
    public void fontSizeChangeReflowsAtTheSamePlace() {
        for (int i = 0; i < 5; i++) {
            layout().onPageDown();
            idle();
        }
        int start = ((LayoutBlock) page().get(0)).start;
        int lines = page().size();
        // as the reading menu's font-size button does
        Settings2.fontSize += 12;
        rc.setPageTheme(Settings2.fontSize);
        // The reflow runs in the background; up to 50 idle rounds wait until the first block's
        // lineWidth equals the new font size.
        for (int i = 0; i < 50 && ((LayoutBlock) page().get(0)).lineWidth != Settings2.fontSize; i++) {
            idle();
        }
        List page = page();
        LayoutBlock top = (LayoutBlock) page.get(0);
        LayoutBlock bottom = (LayoutBlock) page.get(page.size() - 1);
        assertEquals(Settings2.fontSize, top.lineWidth, 0f);
        // The old first offset must fall inside the new page, and larger lines mean fewer of them
        // fit on a page.
        assertTrue(top.start <= start && start < bottom.end);
        assertTrue(page.size() < lines);
        // Puts the shared font size back for later tests.
        Settings2.fontSize -= 12;
    }

    @Test
    public void bookmarkOnTheCurrentPageIsAddedAndRemoved() {
        layout().onPageDown();
        idle();
        // refreshLayout() adds a bookmark for the shown page, seen both in the controller's list
        // and in the database.
        rc.refreshLayout();
        assertEquals(1, rc.getBookmarks().items.size());
        assertEquals(1, BookDatabase.getBookDetail(book.id).items.size());
        // isReady() is true on a page that has a bookmark; it turns false one page on and true
        // again on the way back.
        assertTrue(rc.getState().isReady());
        layout().onPageDown();
        assertFalse(rc.getState().isReady());
        layout().onPageUp();
        assertTrue(rc.getState().isReady());

        // resumeReading() removes the bookmark of the shown page, here the only one.
        rc.resumeReading();
        assertEquals(0, rc.getBookmarks().items.size());
        assertEquals(0, BookDatabase.getBookDetail(book.id).items.size());
        assertFalse(rc.getState().isReady());
    }

    @Test
    public void noteIsAddedEditedAndDeleted() {
        LayoutBlock line = (LayoutBlock) page().get(0);
        PageRect range = new PageRect();
        range.left = 0;
        range.right = 0;
        range.top = 0;
        // The note spans from the line's start to three characters past it.
        range.bottom = 3;
        // as TextSelection's "highlight" / "remarks" menu items do
        BookInfo note = rc.addBookmark("Line", line.chapter, line.chapter, line.start, line.paragraph,
                line.paragraph, line.start + 3, Settings2.colorText, "first note", range);
        // The mark is attached to the laid-out line at once, and the stored row keeps the note
        // text in its path field.
        Mark mark = line.findMark(note.id);
        assertEquals("first note", mark.label);
        assertEquals(Settings2.colorText, mark.color);
        assertEquals("first note", stored().path);

        rc.updateNoteText(note.id, "edited");
        rc.setNoteStyle(note.id, Settings2.colorShadow);
        assertEquals("edited", mark.label);
        assertEquals(Settings2.colorShadow, mark.color);
        assertEquals("edited", stored().path);
        // The database keeps the style colour in the row's endIndex field.
        assertEquals(Settings2.colorShadow, stored().endIndex);

        // Deleting the note clears the line's mark, the controller's lookup and the stored row.
        rc.deleteNote(note.id);
        assertNull(line.findMark(note.id));
        assertNull(rc.findNote(note.id));
        assertNull(stored());
    }

    private BookInfo stored() {
        // Only one note exists in these tests, so the first label entry is the one under test.
        List notes = BookDatabase.getBookWithLabels(book.id).entries;
        return notes.isEmpty() ? null : (BookInfo) notes.get(0);
    }

    private int lineNumber() {
        String text = first();
        // Reads N from "Line N of the book.": the number starts at index 5, after "Line ", and
        // ends at the next space.
        return Integer.parseInt(text.substring(5, text.indexOf(' ', 5)));
    }

    /** Waits until the book is open again: the StartThread commits a new page manager. */
    private void reopened(PageManager before) {
        // Waits up to 100 idle rounds until the state object changes, then one more round so the
        // new page is laid out.
        for (int i = 0; i < 100 && rc.getState() == before; i++) {
            idle();
        }
        idle();
    }

    @Test
    public void seeksByProgressAndGoesToABookmark() {
        // the reading menu's progress slider, released at 50%
        PageManager before = rc.getState();
        rc.seekProgress(0.5f);
        reopened(before);
        // Half of 600 lines, with 15 lines of slack for page boundaries.
        assertTrue(Math.abs(lineNumber() - LINES / 2) < 15);
        rc.refreshLayout();
        int marked = lineNumber();

        before = rc.getState();
        rc.seekProgress(0f);
        reopened(before);
        assertEquals(1, lineNumber());
        // a tap on the bookmark in the bookmark list
        com.jb.book.parse.model.Segment mark = (com.jb.book.parse.model.Segment) rc.getBookmarks().items.get(0);
        before = rc.getState();
        // Seeking to the bookmark's chapter, character and segment must show the page that was
        // marked.
        rc.seekChapter(mark.chapterId, mark.charIndex, mark.segmentId);
        reopened(before);
        assertEquals(marked, lineNumber());
    }

    @Test
    public void switchingTheTurnModeKeepsThePlace() {
        for (int i = 0; i < 6; i++) {
            layout().onPageDown();
            idle();
        }
        LayoutBlock shown = (LayoutBlock) page().get(0);
        // the settings page switching to scrolling (mode 1) and back
        Settings2.scrollLimit = 1;
        // The first argument matches the mode just set in Settings2; the block on top must survive
        // the switch in both directions.
        rc.applyModeChange(1, 2);
        idle();
        PageScroller scroller = (PageScroller) rc.getState();
        // The scroller's current item must be the block that was on top of the page.
        assertEquals(shown, scroller.items.get(scroller.getCurrentIndex()));
        Settings2.scrollLimit = 2;
        rc.applyModeChange(2, 1);
        idle();
        assertEquals(shown, page().get(0));
    }

    @Test
    public void encodingChangeReopensTheBookAtTheSamePlace() {
        for (int i = 0; i < 8; i++) {
            layout().onPageDown();
            idle();
        }
        int shown = lineNumber();
        PageManager before = rc.getState();
        // the encoding dialog's choice
        rc.setEncoding("UTF-16LE");
        reopened(before);
        assertEquals("UTF-16LE", rc.getEncoding());
        // UTF-8 bytes read as UTF-16LE pair up into other characters, so no line begins with the
        // ASCII text any more.
        assertFalse(first().startsWith("Line "));
        before = rc.getState();
        rc.setEncoding("GBK");
        reopened(before);
        // ASCII bytes read the same in GBK, so the book reopens within 15 lines of where it was.
        assertTrue(Math.abs(lineNumber() - shown) < 15);
    }

    @Test
    public void bookFileRemovedWhileReadingIsReportedAsMissing() {
        // The file is removed after opening; up to 45 turns go on until the controller drops the
        // book.
        new File(book.localPath).delete();
        ShadowToast.reset();
        for (int i = 0; i < 45 && rc.loaded; i++) {
            layout().onPageDown();
            idle();
        }
        assertFalse(rc.loaded);
        assertEquals(GOBook.instance.getString(com.jb.gobook.R.string.file_notexist, book.localPath),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOpenLeavesNoBookLoaded() {
        // Opens again with no saved position and cancels before any idling.
        rc.openBookAt(book.id, book.localPath, book.fileType, 0, 0, 0);
        // the loading dialog's cancel button
        rc.refresh();
        // Waits up to 100 rounds for the cancelled open to leave loaded false.
        for (int i = 0; i < 100 && rc.loaded; i++) {
            idle();
        }
        assertFalse(rc.loaded);
    }

    @Test
    public void scrollerWithoutBlocksReportsNoProgress() {
        // A fresh PageScroller has no items; asking it for progress must return 0 rather than
        // fail.
        assertEquals(0f, new PageScroller(rc).getProgress(0), 0f);
    }

    /** Opens, in the turn mode of Settings2.scrollLimit, an EPUB of two chapters of 80 short paragraphs. */
    private void openEpub() throws Exception {
        File epub = new File(TestEnv.DATA_DIR, "long" + System.nanoTime() + ".epub");
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= 80; i++) {
            body.append("<p>Paragraph ").append(i).append(".</p>");
        }
        com.jb.book.parse.EpubBookParserTest.writeStory(epub, body.toString());
        // Replaces the book field, so the rest of the test acts on the EPUB.
        book = new BookRecord("long", epub.getAbsolutePath(), 1, "L");
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(book);
        BookDatabase.insertBooks(list);
        open();
    }

    /** Each block (chapter and start) must be laid out once. */
    private static void assertEachBlockOnce(List blocks) {
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (Object b : blocks) {
            LayoutBlock block = (LayoutBlock) b;
            // Set.add returns false for a repeated key, and the message names the block that was
            // laid out twice.
            assertTrue("laid out twice: " + block.getText(), seen.add(block.chapter + ":" + block.start));
        }
    }

    /** A font-size change, as the reading menu's button does; waits for the reflow. */
    private void changeFontSize(int delta) {
        Settings2.fontSize += delta;
        rc.setPageTheme(Settings2.fontSize);
        // Waits a fixed 20 idle rounds for the background reflow.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    @Test
    public void smallerFontOnTheSecondPageLaysOutEachParagraphOnce() throws Exception {
        openEpub();
        // The font change comes after one page turn, so the reflow starts from inside the book
        // rather than from its first page.
        layout().onPageDown();
        idle();
        try {
            changeFontSize(-6);
            List blocks = new ArrayList();
            // Rows are copied under the layout's lock, which the worker thread holds while it adds
            // pages.
            synchronized (layout()) {
                for (Object row : layout().rows) {
                    blocks.addAll((List) row);
                }
            }
            assertEachBlockOnce(blocks);
        } finally {
            // The finally block puts the font size back even when the assertion fails.
            Settings2.fontSize += 6;
        }
    }

    @Test
    public void smallerFontWhileScrollingLaysOutEachParagraphOnce() throws Exception {
        openEpub();
        layout().onPageDown();
        idle();
        // Switches the open book to scrolling, then shrinks the font there.
        Settings2.scrollLimit = 1;
        rc.applyModeChange(1, 2);
        idle();
        PageScroller scroller = (PageScroller) rc.getState();
        try {
            changeFontSize(-6);
            synchronized (scroller) {
                assertEachBlockOnce(new ArrayList(scroller.items));
            }
        } finally {
            Settings2.fontSize += 6;
            Settings2.scrollLimit = 2;
        }
    }

    @Test
    public void removingThePageBookmarkWhileScrollingKeepsTheNextChaptersBookmark() throws Exception {
        Settings2.scrollLimit = 1;
        try {
            openEpub();
            PageScroller scroller = (PageScroller) rc.getState();
            LayoutBlock top = (LayoutBlock) scroller.items.get(scroller.getCurrentIndex());
            // a bookmark made earlier at the start of the next chapter
            rc.addHighlight(rc.bookId, top.chapter + 1, top.start, "Paragraph 1.", 0.6f, -1);
            // the reading menu's bookmark button adds one here, the remove button removes the one here
            rc.refreshLayout();
            assertEquals(2, rc.getBookmarks().items.size());
            rc.resumeReading();
            // Only the bookmark of the shown page is removed; the one in the next chapter at the
            // same offset stays.
            assertEquals(1, rc.getBookmarks().items.size());
            assertEquals(top.chapter + 1, ((com.jb.book.parse.model.Segment) rc.getBookmarks().items.get(0)).chapterId);
        } finally {
            Settings2.scrollLimit = 2;
        }
    }
}
