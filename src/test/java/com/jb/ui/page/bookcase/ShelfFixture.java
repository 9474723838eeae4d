/*
 * Helpers that the shelf tests run on the main looper. resetLibrary is called before each test,
 * and start builds GOBook and replaces its library book by book through addBook. idle moves the
 * looper clock 50 ms forward so that queued work and layout run. shelf and grid read their pages
 * from GOBook.mainScreen, so they only work after start.
 */
package com.jb.ui.page.bookcase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.test.TestEnv;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Shared set-up of the shelf tests: GOBook started as the launcher starts it, its library replaced
 * by the given books, and the shelf built again from the database (message 33).
 */
public final class ShelfFixture {
    private ShelfFixture() {
    }

    /** Empty data folder (the next start creates the tables) and the shelf in its grid view. */
    public static void resetLibrary() {
        TestEnv.resetData();
        Page_bookcase.pageType = 1;
    }

    /** Writes a small text file and imports it as a local TXT book (default group); returns its id. */
    public static int addBook(String name) {
        File file = new File(TestEnv.DATA_DIR, name + ".txt");
        try (FileWriter w = new FileWriter(file)) {
            // One chapter line and one line of text give each book content to open.
            w.write("Chapter 1\n" + name + " text.\n");
        } catch (IOException e) {
            // The IOException is wrapped so callers need not declare it.
            throw new RuntimeException(e);
        }
        // The final argument is the upper-cased first character of the name; for example, Apple
        // gives A. An empty name throws StringIndexOutOfBoundsException here.
        BookRecord book = new BookRecord(name, file.getAbsolutePath(), 2, name.substring(0, 1).toUpperCase());
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(book);
        BookDatabase.insertBooks(list);
        // The id is read after insertBooks, and the tests rely on it being filled in there.
        return book.id;
    }

    /** Starts GOBook with exactly these books on the shelf; returns their ids in the same order. */
    public static int[] start(String... names) {
        Robolectric.buildActivity(GOBook.class).setup();
        idle();
        // Whatever the started app holds is cleared, so the shelf shows only the given books, with
        // ids in name order.
        BookDatabase.deleteAllBooks();
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = addBook(names[i]);
        }
        GOBook.mainScreen.sendMessageId(33);
        idle();
        return ids;
    }

    /** Runs what the main looper has queued, including the next layout pass. */
    public static void idle() {
        // idleFor moves the clock forward 50 ms, so messages posted with a delay inside that
        // window run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static Page_bookcase shelf() {
        return GOBook.mainScreen.bookcasePage;
    }

    public static BookcaseView grid() {
        return (BookcaseView) shelf().getChildAt(0);
    }
}
