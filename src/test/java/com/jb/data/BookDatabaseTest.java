/*
 * Robolectric tests that drive BookDatabase's static methods against a real SQLite file and check
 * what a fresh BookDatabase reads back. Each test starts from data wiped by TestEnv.resetData and
 * a GOBook activity set up on new tables. Creating another BookDatabase stands in for a restart,
 * so values must come from the file and not from memory. Settings2 fields are static and shared by
 * every test, so restoreSettings sets them back after each one. The last test holds the database
 * connection itself to show that every blocked caller is woken when it is released.
 */
package com.jb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.book.config.Settings2;
import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.Segment;
import com.jb.gobook.GOBook;
import com.jb.test.TestEnv;
import com.jb.ui.skin.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {
    /**
     * Relative path of the database file; count and the upgrade test open it directly, outside
     * BookDatabase's own calls.
     */
    static final String DB = "data/data/com.jb.gobook/gobook.db";
    /**
     * Built fresh for each test; the settings test calls pause on it to make the activity save.
     */
    ActivityController<GOBook> controller;

    /** An empty library: the tables are made as on a first start, then GOBook starts on them. */
    @Before
    public void setUp() {
        TestEnv.resetData();
        controller = Robolectric.buildActivity(GOBook.class);
        new BookDatabase();
        controller.setup();
    }

    /** Puts back the defaults of the settings the tests change (they are static). */
    @After
    public void restoreSettings() {
        Settings2.fontSize = 18;
        Settings2.lineSpacing = 12;
        Settings2.selectionEnd = Settings2.scrollLimit = Settings2.selectionStart = 0;
        Settings2.minScroll = Settings2.maxScroll = 128;
        Settings2.animationMode = Settings2.pageStep = Settings2.pageRatio = Settings2.fontStyle = 1;
        Settings2.pagePath = Settings2.bookAuthor = "";
        Settings2.sdRoot = "/sdcard";
    }

    /**
     * Writes a one-line text file, then inserts its record through the batch insertBooks and
     * asserts exactly one row went in; callers read id from the returned record. The name must not
     * be empty, because substring(0, 1) takes its first letter.
     */
    public static BookRecord addBook(String name) throws Exception {
        File file = new File(TestEnv.DATA_DIR, name + ".txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write(name + " text.\n");
        }
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(new BookRecord(name, file.getPath(), 2, name.substring(0, 1)));
        assertEquals(1, BookDatabase.insertBooks(list));
        return list.get(0);
    }

    @Test
    public void booksPositionBookmarksAndNotesComeBackAfterARestart() throws Exception {
        int imported = addBook("Alpha").id;
        // Beta goes through the single-row insertBook, and its id must come after Alpha's
        // batch-made id.
        int single = BookDatabase.insertBook(new BookRecord("Beta", new File(TestEnv.DATA_DIR, "Beta.epub").getPath(), 1, "B"));
        assertTrue(single > imported);
        // The 3, 120, 0.25f and 7 given here come back below as width, height, progress and
        // version.
        BookDatabase.updateBookProgress(imported, "where I was", 3, 120, 0.25f, 7);
        int mark = BookDatabase.insertBookmark(imported, "a mark", 3, 120, 0.25f, 7);
        assertTrue(mark > 0);
        // The label id 555 is chosen by the caller and is read back as note.id.
        BookDatabase.insertLabel(555, imported, "marked text", 2, 3, 10, 0.2f, 0, 0, 40, Settings2.colorText, "my note");
        assertTrue(BookDatabase.insertBookcase(new Label("Group")) > 0);
        assertTrue(BookDatabase.insertBookstore(new Bookmark("Mine", "http://store.test/opds", "null")) > 0);

        // Reopening simulates a restart, so every assertion below reads from the file.
        new BookDatabase();
        BookRecord alpha = BookDatabase.findBookByPath(new File(TestEnv.DATA_DIR, "Alpha.txt").getPath());
        assertEquals(imported, alpha.id);
        assertEquals("Alpha", alpha.path);
        assertEquals(2, alpha.fileType);
        // subtitle must start with a yyyy-mm-dd date; the message shows the stored value if it
        // doesn't.
        assertTrue(alpha.subtitle, alpha.subtitle.matches("\\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals(3, alpha.width);
        assertEquals(120, alpha.height);
        assertEquals(0.25f, alpha.progress, 0.001f);
        assertEquals(7, alpha.version);
        // A book never zoomed reads back with scale 1.0, for both the batch and the single insert.
        assertEquals(1.0f, alpha.scale, 0.001f);
        BookRecord beta = BookDatabase.findBookById(single);
        assertEquals("Beta", beta.path);
        assertEquals(1, beta.fileType);
        assertEquals(1.0f, beta.scale, 0.001f);

        // The first detail item is the bookmark from above, carrying its id and chapter 3.
        Segment segment = (Segment) BookDatabase.getBookDetail(imported).items.get(0);
        assertEquals(mark, segment.markId);
        assertEquals(3, segment.chapterId);
        BookInfo note = (BookInfo) BookDatabase.getBookWithLabels(imported).entries.get(0);
        assertEquals(555, note.id);
        assertEquals("my note", note.path);
        assertEquals("Group", ((Label) BookDatabase.getBookcases().get(0)).title);
        List stores = BookDatabase.getBookstores();
        // Three stores come with a fresh database; the added one is fourth, at index 3, with type
        // 2.
        assertEquals(4, stores.size());
        Bookmark mine = (Bookmark) stores.get(3);
        assertEquals("Mine", mine.content);
        assertEquals("http://store.test/opds", mine.createdAt);
        assertEquals(2, mine.type);
    }

    @Test
    public void deletingABookDeletesItsBookmarksAndNotesAndOrphansAreRefused() throws Exception {
        int id = addBook("Alpha").id;
        int other = addBook("Omega").id;
        BookDatabase.insertBookmark(id, "m", 1, 0, 0.1f, 0);
        BookDatabase.insertBookmark(other, "m", 1, 0, 0.1f, 0);
        BookDatabase.insertLabel(1, id, "t", 1, 1, 0, 0.1f, 0, 0, 1, 0, "n");

        // Only rows of this book may go: Omega's bookmark must survive.
        BookDatabase.deleteBook(id);
        assertNull(BookDatabase.getBookDetail(id));
        assertEquals(0, count("bookmarks WHERE bk_id=" + id));
        assertEquals(0, count("labels WHERE bk_id=" + id));
        assertEquals(1, count("bookmarks WHERE bk_id=" + other));
        // Inserting a bookmark or label for a deleted id returns -1 instead of making a row with
        // no book.
        assertEquals(-1, BookDatabase.insertBookmark(id, "m", 1, 0, 0.1f, 0));
        assertEquals(-1, BookDatabase.insertLabel(2, id, "t", 1, 1, 0, 0.1f, 0, 0, 1, 0, "n"));
    }

    @Test
    public void settingsSavedOnPauseAreLoadedAtTheNextStart() {
        // Each value differs from the defaults in restoreSettings, so the reload can't pass by
        // chance; minScroll 60 above maxScroll 30 must also be kept as given.
        Settings2.fontSize = 24;
        Settings2.selectionEnd = 1;
        Settings2.minScroll = 60;
        Settings2.maxScroll = 30;
        Settings2.pagePath = "/fonts/Plain.ttf";
        Settings2.animationMode = 3;
        Settings2.pageStep = 2;
        Settings2.pageRatio = 3;
        Settings2.scrollLimit = 2;
        Settings2.fontStyle = 0;
        Settings2.selectionStart = 1;
        Settings2.sdRoot = "/books";
        Settings2.bookAuthor = "tip 7";
        SkinManager.currentSkinId = 0;
        controller.pause();

        // Overwrites everything with other values so that only a load from the database can bring
        // back the saved ones.
        Settings2.fontSize = Settings2.selectionEnd = Settings2.minScroll = Settings2.maxScroll = 1;
        Settings2.animationMode = Settings2.pageStep = Settings2.pageRatio = Settings2.scrollLimit = Settings2.selectionStart = 1;
        Settings2.fontStyle = 1;
        Settings2.pagePath = Settings2.sdRoot = Settings2.bookAuthor = "";
        new BookDatabase();
        assertEquals(24, Settings2.fontSize);
        assertEquals(1, Settings2.selectionEnd);
        assertEquals(60, Settings2.minScroll);
        assertEquals(30, Settings2.maxScroll);
        assertEquals("/fonts/Plain.ttf", Settings2.pagePath);
        assertEquals(3, Settings2.animationMode);
        assertEquals(2, Settings2.pageStep);
        assertEquals(3, Settings2.pageRatio);
        assertEquals(2, Settings2.scrollLimit);
        assertEquals(0, Settings2.fontStyle);
        assertEquals(1, Settings2.selectionStart);
        assertEquals("/books", Settings2.sdRoot);
        assertEquals("tip 7", Settings2.bookAuthor);
    }

    @Test
    public void anOldDatabaseIsUpgradedStepByStep() throws Exception {
        // Wipes the tables setUp made, so that the file opened next holds only the old schema
        // built by hand.
        TestEnv.resetData();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(DB, null);
        // The old books table has no columns for group, page index, version, rating or scale; the
        // upgrade must add them.
        old.execSQL("CREATE TABLE [books] ([bk_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bc_id] INTEGER, [bk_name] TEXT,"
                + " [bk_path] TEXT NOT NULL, [bk_type] INT, [cover_path] INT, [rd_time] DATETIME, [rd_text] TEXT,"
                + " [rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL, [name_order] INT, [pinyin] TEXT)");
        old.execSQL("CREATE TABLE [bookmarks] ([bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bk_id] INTEGER NOT NULL,"
                + " [estab_time] DATETIME, [rd_text] TEXT, [rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL)");
        old.execSQL("CREATE TABLE [settings] ([key] INTEGER PRIMARY KEY, [value] TEXT)");
        // This row has bc_id 3, yet after the upgrade group reads 0 and version -2.
        old.execSQL("INSERT INTO books VALUES(null, 3, 'Old', '/old.txt', 2, 1, '2010-01-01 10:00:00', 'x', 4, 5, 0.5, 0, 'O')");
        String[] values = {"20", "12", "0", "50", "1.01", "", "", ""};
        for (int key = 1; key <= 8; key++) {
            old.execSQL("INSERT INTO settings VALUES(" + key + ", '" + values[key - 1] + "')");
        }
        // Key 17 sits apart from keys 1 to 8; its 40 must come back as maxScroll.
        old.execSQL("INSERT INTO settings VALUES(17, '40')");
        old.close();

        new BookDatabase();
        BookRecord book = BookDatabase.findBookByPath("/old.txt");
        assertEquals("Old", book.path);
        assertEquals("2010-01-01 10:00:00", book.subtitle);
        assertEquals(0, book.group);
        assertEquals(0, book.pageIndex);
        assertEquals(-2, book.version);
        assertEquals(0, book.rating);
        assertEquals(1.0f, book.scale, 0.001f);
        // The upgrade adds a settings row with key 24.
        assertEquals(1, count("settings WHERE key=24"));
        // A label can be stored for the old book, so the labels table exists after the upgrade.
        assertTrue(BookDatabase.insertLabel(1, book.id, "t", 1, 1, 0, 0.1f, 0, 0, 1, 0, "n") > 0);

        // saveDefaultSettings must write scrollLimit 1; it is then zeroed so the reload shows it
        // came from the file, while the 20 and 40 of the old rows survive.
        Settings2.scrollLimit = 1;
        Settings2.pagePath = "";
        BookDatabase.saveDefaultSettings();
        Settings2.scrollLimit = 0;
        new BookDatabase();
        assertEquals(1, Settings2.scrollLimit);
        assertEquals(20, Settings2.fontSize);
        assertEquals(40, Settings2.maxScroll);
    }

    /** A zoom saved where the decimal separator is a comma (e.g. German) is kept. */
    @Test
    public void aZoomIsSavedUnderACommaDecimalLocale() throws Exception {
        int id = addBook("Alpha").id;
        // The default locale is global, so it is put back in finally even if updateZoom throws;
        // under GERMANY 1.5 formats as "1,5".
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            BookDatabase.updateZoom(id, 1.5f);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals(1.5f, BookDatabase.findBookById(id).scale, 0.001f);
    }

    /** Two lookups that wait while another caller holds the database both get it in turn. */
    @Test
    public void everyCallerWaitingForTheDatabaseGetsIt() throws Exception {
        final int id = addBook("Alpha").id;
        // The test thread holds the connection, so both readers block inside getBookName.
        BookDatabase.getDbConnection().open(DB);
        final String[] names = new String[2];
        Thread[] readers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            readers[i] = new Thread(() -> names[n] = BookDatabase.getBookName(id));
            readers[i].start();
        }
        for (Thread reader : readers) {
            // Polls until each reader is parked, so both are waiting before the one release below.
            while (reader.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        // A single release must wake both readers; if only one got the connection, names[1] would
        // stay null and the check fails.
        BookDatabase.getDbConnection().release();
        for (Thread reader : readers) {
            // The join is bounded at 5 seconds so a reader that is never woken fails the
            // assertions instead of hanging the run.
            reader.join(5000);
        }
        assertEquals("Alpha", names[0]);
        assertEquals("Alpha", names[1]);
    }

    /**
     * The argument is pasted after FROM, so it may carry a WHERE clause. The connection is
     * released after reading, or later callers would block as in the test above.
     */
    static int count(String tableAndWhere) {
        SQLiteDatabase db = BookDatabase.getDbConnection().open(DB);
        Cursor c = DatabaseHelper.queryFirst(db, "SELECT count(*) FROM " + tableAndWhere);
        int n = c.getInt(0);
        DatabaseHelper.closeCursor(c);
        BookDatabase.getDbConnection().release();
        return n;
    }
}
