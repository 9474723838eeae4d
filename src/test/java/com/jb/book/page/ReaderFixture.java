/*
 * Opens a fresh 120-line TXT book for the page tests and drives the reading view that results.
 * open resets the data, starts GOBook, registers the book, sets the turn mode and pumps the main
 * looper until the reader is up. tap, swipe and key feed input and then call settle, which
 * advances looper time and steps scrolling so animations end before a test reads the page. All
 * state is static, so open must run first in each test.
 */
package com.jb.book.page;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a small TXT book the way the shelf does (GOBook started, then ReaderControl.openBookAt)
 * in the given turn mode and waits until PageSwitcher has put the reading view up.
 */
final class ReaderFixture {
    private ReaderFixture() {
    }

    /**
     * Set by open; TextSelectionTest reads its id to fetch the labels stored for the book.
     */
    static BookRecord book;

    /** Starts GOBook, sets the turn mode and opens a book of 120 numbered lines; returns the view. */
    static View open(int turnMode) {
        TestEnv.resetData();
        Robolectric.buildActivity(GOBook.class).setup();
        idle();
        // The nanoTime suffix gives every open a new file, so no earlier test's book is reused.
        File file = new File(TestEnv.DATA_DIR, "pages" + System.nanoTime() + ".txt");
        try (FileWriter w = new FileWriter(file)) {
            for (int i = 1; i <= 120; i++) {
                w.write("Line " + i + " of the test book.\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        book = new BookRecord("pages", file.getAbsolutePath(), 2, "P");
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(book);
        BookDatabase.insertBooks(list);
        // Set before openBookAt, because PageSwitcher builds the view from this value when the
        // book opens.
        Settings2.scrollLimit = turnMode;
        ReaderControl.getInstance().openBookAt(book.id, book.localPath, book.fileType, 0, 0, 0);
        // At most 500 rounds of roughly 20 ms, about ten seconds. The loop stops once the
        // history's reading view is GOBook's reader; otherwise open returns whatever is there,
        // possibly null.
        for (int i = 0; i < 500 && (readingView() == null || readingView() != GOBook.instance.reader); i++) {
            idle();
        }
        return readingView();
    }

    /** Runs the main looper, giving the reader's worker threads a moment. */
    static void idle() {
        // Idling again after the sleep handles messages that worker threads posted during the
        // pause.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View readingView() {
        // The history entry of type 6 holds the reading view as the first child of its layout;
        // with no such entry the result is null.
        HistoryItem item = HistoryManager.getInstance().findByType(6);
        return item == null ? null : ((LinearLayout) item.view).getChildAt(0);
    }

    /** The text of the first line of a page. */
    static String firstLine(List lines) {
        return lines == null || lines.isEmpty() ? null : ((LayoutBlock) lines.get(0)).getText();
    }

    /** A press and release at (x, y), sent to the view as a finger would. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same position and only 50 ms after the down, far below the long-press delay, so the view
        // sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A quick swipe from (x1, y1) to (x2, y2) in 5 moves over 50 ms. */
    static void swipe(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            // Move i lies i fifths along the path, 10 ms apart. For example, going from x 450 to
            // 40, the third move is at 450 + (40 - 450) * 3 / 5 = 204.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    /** Sends a key press and release through GOBook, as the device does. */
    static void key(int keyCode) {
        GOBook.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        GOBook.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** Lets animations (handler messages, scrollers) run to their end. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 200 ms move the looper clock 2 s in all, and computeScroll runs every
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            idle();
            frame();
        }
    }

    /** The scroll step of a frame: the screen's draw pass calls computeScroll, which no test screen draws. */
    static void frame() {
        View view = readingView();
        if (view != null) {
            view.computeScroll();
        }
    }
}
