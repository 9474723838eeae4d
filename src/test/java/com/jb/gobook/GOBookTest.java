/*
 * Tests the GOBook activity end to end under Robolectric: first-run samples, the shelf after a
 * restart, books opened by intent, keys, the main menu, the tip, brightness, crash reports, book
 * info and the title buttons. FreshStart resets the data and starts a local server before each
 * test. After each test, settle joins the app's worker threads and closes the book so nothing
 * leaks into the next one. idleUntil, textFile, currentType and names are shared with the other
 * test classes of this package. The screen is read through HistoryManager's current entry type: 2
 * on the shelf, 6 in the reader, 9 on the settings page.
 */
package com.jb.gobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.bookstore.Bookstore;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.test.StandInEnv;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.MainMenuView;
import com.jb.ui.page.bookManager.Page_bookManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.bookcase.cover.CoverLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GOBookTest {
    @Rule
    public FreshStart fresh = new FreshStart();

    /**
     * As a rule of the app tests: empty data and the stand-in server before each test; after it the
     * app's threads are waited for and the server stops.
     */
    static final class FreshStart extends ExternalResource {
        /**
         * The server's files live in a folder owned by the rule, created in before and deleted in
         * after.
         */
        private final TemporaryFolder serverFolder = new TemporaryFolder();
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            TestEnv.resetData();
            serverFolder.create();
            server = StandInEnv.start(serverFolder.getRoot());
        }

        @Override
        protected void after() {
            // The server stops and its folder goes even when settle fails; the failure is rethrown
            // unchecked because after() cannot throw checked exceptions.
            try {
                settle();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                server.stop();
                serverFolder.delete();
            }
        }
    }

    /**
     * Waits for the app's worker threads (book loading, import) and closes the book, as leaving the
     * reader does, so nothing of this test runs into the next one.
     */
    static void settle() throws Exception {
        // Joins only threads whose class is under com.jb., each for at most 10 seconds, so a stuck
        // worker slows the next test but never blocks it for good.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // the shelf's cover worker waits for covers as long as the process lives
            if (t.getClass().getName().startsWith("com.jb.") && !(t instanceof CoverLoader)) {
                t.join(10000);
            }
        }
        // Runs the results that the joined threads posted to the main looper before the book is
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        ReaderControl.getInstance().closeBook();
    }

    /** Runs the main looper until the condition holds; worker threads post their results there. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds plus idle time. It returns
        // without failing if the condition never holds, so callers assert afterwards. The last
        // idle runs whatever the final check let through.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes 40 numbered lines naming the file, creating the folder first, and returns the file
     * for the caller to import or open.
     */
    static File textFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            for (int i = 0; i < 40; i++) {
                w.write("Line " + i + " of " + name + ", a small book for the test.\n");
            }
        }
        return f;
    }

    /**
     * Fails while the history has no entry, which is why the tests first wait for current() to be
     * non-null.
     */
    static int currentType() {
        return HistoryManager.getInstance().current().getType();
    }

    /**
     * Maps book records to the names held in BookRecord.path.
     */
    static List<String> names(List<?> books) {
        List<String> names = new ArrayList<String>();
        for (Object o : books) {
            names.add(((BookRecord) o).path);
        }
        return names;
    }

    @Test
    public void firstRunQueuesTheSampleBooksAndOffersTheImport() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> GOBook.mainScreen.tipDialog != null);

        List<String> names = names(BookDatabase.getAllBooks());
        assertTrue(names.contains("Bleak_House") && names.contains("Pride_and_Prejudice") && names.contains("Frankenstein"));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.instruction), shadowOf(prompt).getMessage());
        // its import button (code 4) opens the file browser
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so that the start of the activity by the click is recorded.
        idleUntil(() -> true);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DirBrowser.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchShowsTheBookcaseWithTheBooksInTheDatabase() throws Exception {
        // The first launch creates the database; the books are inserted and that activity torn
        // down, so the second launch reads them from a fresh start.
        ActivityController<GOBook> first = Robolectric.buildActivity(GOBook.class).setup();
        ArrayList<BookRecord> books = new ArrayList<BookRecord>();
        books.add(new BookRecord("Alpha", textFile(TestEnv.DATA_DIR, "Alpha.txt").getPath(), 2, "A"));
        books.add(new BookRecord("Beta", textFile(TestEnv.DATA_DIR, "Beta.txt").getPath(), 2, "B"));
        BookDatabase.insertBooks(books);
        first.pause().stop().destroy();

        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        assertEquals(2, currentType());
        // bookcasePage being mainScreen's first child means it is the page on display.
        assertSame(GOBook.mainScreen.bookcasePage, GOBook.mainScreen.getChildAt(0));
        assertEquals(View.VISIBLE, app.title.getVisibility());
        List<String> shown = names(Page_bookcase.bookList);
        assertTrue(shown.contains("Alpha") && shown.contains("Beta"));
    }

    @Test
    public void viewIntentOnATextFileOpensTheReadingPageFullScreenAndBackReturnsToTheShelf() throws Exception {
        File book = textFile(new File(TestEnv.DATA_DIR, "in"), "Story.txt");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        GOBook app = Robolectric.buildActivity(GOBook.class, view).setup().get();
        // The checks run left to right, so currentType() is only called once current() is
        // non-null.
        idleUntil(() -> HistoryManager.getInstance().current() != null && currentType() == 6);

        assertEquals(6, currentType());
        assertEquals(View.GONE, app.title.getVisibility());
        assertTrue(names(BookDatabase.getAllBooks()).contains("Story"));
        // reading is full screen with the app's own screen timeout
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Settings2.animationMode indexes these timeouts in milliseconds, 1, 3 and 5 minutes, with
        // -1 at index 3; the reader writes the chosen one to the system setting.
        int[] timeouts = {60000, 180000, 300000, -1};
        assertEquals(timeouts[Settings2.animationMode], Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> currentType() == 2);
        assertEquals(2, currentType());
        assertSame(GOBook.mainScreen.bookcasePage, GOBook.mainScreen.getChildAt(0));
    }

    @Test
    public void aBookOpenedFromAFileManagerWhileRunningIsShownOnResume() throws Exception {
        ActivityController<GOBook> running = Robolectric.buildActivity(GOBook.class).setup();
        idleUntil(() -> HistoryManager.getInstance().current() != null);
        File book = textFile(new File(TestEnv.DATA_DIR, "in"), "Other.txt");

        // FileFilterActivity only forwards: it finishes and starts GOBook.
        FileFilterActivity filter = Robolectric.buildActivity(FileFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        assertTrue(filter.isFinishing());
        assertEquals(GOBook.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        // The running activity picks up the forwarded book when it resumes; the book opens in the
        // reader and is added to the database.
        running.pause().resume();
        idleUntil(() -> currentType() == 6);
        assertEquals(6, currentType());
        assertTrue(names(BookDatabase.getAllBooks()).contains("Other"));
    }

    @Test
    public void backOnTheShelfAsksBeforeExiting() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> true);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_confirmation), shadowOf(confirm).getMessage());
        // Asking does not leave the shelf: the current entry is still type 2.
        assertEquals(2, currentType());
    }

    @Test
    public void menuKeyOpensTheMainMenuWhoseSettingsItemShowsTheSettingsPage() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        MainMenuView menu = MainMenuView.getInstance(app);
        assertTrue(menu.isShowing());
        // "Settings" is the fourth cell of the first row
        float x = Settings2.scrollX * 7 / 8f, y = 35 * Settings2.density;
        long t = SystemClock.uptimeMillis();
        // Down and up share one time and place, so they form a plain tap.
        menu.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> currentType() == 9);

        assertEquals(9, currentType());
        assertSame(GOBook.mainScreen.systemSetPage, GOBook.mainScreen.getChildAt(0));
        assertFalse(menu.isShowing());
    }

    /** The main menu gets its touches through the popup's window, as a finger gives them. */
    @Test
    public void aTapDeliveredThroughThePopupWindowRunsTheMenuItem() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        MainMenuView menu = MainMenuView.getInstance(app);
        // Waits for layout so that the root view has a size and can route the touch down to the
        // menu.
        idleUntil(() -> menu.getWidth() > 0);
        float x = Settings2.scrollX * 7 / 8f, y = 35 * Settings2.density;
        long t = SystemClock.uptimeMillis();
        View root = menu.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> currentType() == 9);

        assertEquals(9, currentType());
    }

    /** When a book fails to open its reader entry is dropped and the shelf is current again. */
    @Test
    public void removingTheReaderEntryLeavesTheShelfCurrent() throws Exception {
        Robolectric.buildActivity(GOBook.class).setup();
        idleUntil(() -> HistoryManager.getInstance().current() != null);
        // A bare type 6 entry pushed on top of the shelf's entry acts as the opened reader.
        com.jb.ui.history.HistoryItem reader = new com.jb.ui.history.HistoryItem();
        reader.setType((byte) 6);
        HistoryManager.getInstance().push(reader);

        HistoryManager.getInstance().removeTypeSix();

        assertEquals(2, HistoryManager.getInstance().current().getType());
    }

    @Test
    public void theFloatingTipShowsItsTextForHalfASecond() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        app.showTip("K");
        assertEquals(View.VISIBLE, app.view.getVisibility());
        assertEquals("K", app.view.getText().toString());
        // idleFor moves the clock 600 ms, past the half second, so the scheduled hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, app.view.getVisibility());
    }

    @Test
    public void theWindowBrightnessFollowsTheDayOrNightLevel() throws Exception {
        ActivityController<GOBook> running = Robolectric.buildActivity(GOBook.class).setup();
        // The three settings are kept and put back around the resume so later tests see their old
        // values; brightness is read first because the restore comes before the assert.
        int start = Settings2.selectionStart, mode = Settings2.selectionEnd, night = Settings2.maxScroll;
        Settings2.selectionStart = 0;
        Settings2.selectionEnd = 1;
        // With selectionStart 0 and selectionEnd 1, maxScroll 51 gives a brightness of 0.2, which
        // equals 51/255.
        Settings2.maxScroll = 51;
        running.pause().resume();
        float brightness = running.get().getWindow().getAttributes().screenBrightness;
        Settings2.selectionStart = start;
        Settings2.selectionEnd = mode;
        Settings2.maxScroll = night;

        assertEquals(0.2f, brightness, 0.001f);
    }

    @Test
    public void aSavedCrashReportIsOfferedAsFeedbackMailOnTheNextStart() throws Exception {
        // The app's installed handler is called directly, so a report is saved without a real
        // crash ending the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("page index out of range"));

        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        // The mail intent is started from the application context, so it is read from the
        // application's shadow; the report file is gone once it has been offered.
        Intent mail = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("page index out of range"));
        assertFalse(new File(app.getFilesDir(), "crash_report.txt").exists());
    }

    @Test
    public void bookInfoFromTheShelfShowsTheBooksDetailsInThePopup() throws Exception {
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        // Shows the info for displayList entry 0; the pop-up is a separate activity built from the
        // intent showBookInfo started, showing the record's name and the bookPath extra.
        GOBook.mainScreen.bookcasePage.showBookInfo(0);
        Intent info = shadowOf(app).getNextStartedActivity();
        MenuBookInfo popup = Robolectric.buildActivity(MenuBookInfo.class, info).setup().get();
        String name = ((BookRecord) Page_bookcase.displayList.get(0)).path;
        assertEquals(name, ((TextView) popup.findViewById(R.id.bookName)).getText().toString());
        assertEquals(info.getStringExtra("bookPath"), ((TextView) popup.findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void titleButtonsSwitchToTheListManageItAndOpenTheStore() throws Exception {
        // pageType is static; starting at 1 gives tolistB something to switch, and togridB sets it
        // back to 1 later.
        Page_bookcase.pageType = 1;
        GOBook app = Robolectric.buildActivity(GOBook.class).setup().get();
        idleUntil(() -> HistoryManager.getInstance().current() != null);

        app.findViewById(R.id.tolistB).performClick();
        assertEquals(0, Page_bookcase.pageType);
        // editB turns manage mode on and shows uneditB, which turns it off again.
        app.findViewById(R.id.editB).performClick();
        assertTrue(Page_bookManager.manageMode);
        assertEquals(View.VISIBLE, app.findViewById(R.id.uneditB).getVisibility());
        app.findViewById(R.id.uneditB).performClick();
        assertFalse(Page_bookManager.manageMode);

        app.findViewById(R.id.togridB).performClick();
        assertEquals(1, Page_bookcase.pageType);
        // searchB starts the Bookstore activity.
        app.findViewById(R.id.searchB).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Bookstore.class.getName(), store.getComponent().getClassName());
    }
}
