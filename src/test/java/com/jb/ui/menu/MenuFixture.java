/*
 * Holds the steps the menu tests share, all driven on Robolectric's main looper. reset clears the
 * app data and moves the theme and font folders under sdcard-test. openBook writes a 300-line book
 * and opens it with a VIEW intent, and openMenu and openSettings reach the reading menu and the
 * settings page by key and touch. Each step idles until the awaited screen is current in
 * HistoryManager. setting reads a saved value straight from gobook.db, shot draws the window, and
 * Reset ties reset and restoreSettings to each test as a JUnit rule.
 */
package com.jb.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.menu.themeSet.ThemeGridView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/**
 * Shared steps of the reading menu, settings page and theme tests: a text book opened in GOBook as
 * a file manager opens it, key presses and touches, the saved settings and a drawing of the window.
 */
public final class MenuFixture {
    private MenuFixture() {
    }

    /** Empties the app's data and keeps the theme and font folders inside the build folder. */
    public static void reset() {
        TestEnv.resetData();
        TestEnv.delete(new File("sdcard-test"));
        // ThemeGridView and SystemSetPage keep these folders in static fields. They are set to
        // absolute paths under the working directory, so the tests write inside the build folder.
        ThemeGridView.themeDir = new File("sdcard-test/GOBook/ReadTheme").getAbsolutePath();
        SystemSetPage.userFontDir = new File("sdcard-test/GOBook/font").getAbsolutePath();
    }

    /** As a rule of a test class: reset() before each test, restoreSettings() after it. */
    public static final class Reset extends ExternalResource {
        @Override
        protected void before() {
            reset();
        }

        @Override
        protected void after() {
            restoreSettings();
        }
    }

    /** Puts back the defaults of the settings these tests change (they are static). */
    public static void restoreSettings() {
        Settings2.fontSize = 18;
        // These are chained assignments: pageStep and pageRatio both become 1, and selectionEnd
        // and scrollLimit both become 0.
        Settings2.pageStep = Settings2.pageRatio = 1;
        Settings2.selectionEnd = Settings2.scrollLimit = 0;
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Unlike StandInEnv.waitFor, this runs only what is already due and never moves the looper
        // clock. It allows up to 200 rounds with 20 ms real sleeps, about 4 s, and never fails on
        // a timeout, so callers check the state themselves.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs what the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int currentType() {
        return HistoryManager.getInstance().current().getType();
    }

    /** Writes a text book and opens it through a VIEW intent; returns when the reading page shows. */
    public static GOBook openBook() throws Exception {
        // The book is written inside the data folder, which reset empties, so each test writes a
        // fresh book.
        File f = new File(TestEnv.DATA_DIR, "Story.txt");
        try (FileWriter w = new FileWriter(f)) {
            for (int i = 0; i < 300; i++) {
                w.write("Line " + i + " of a small book, written for the reading menu tests.\n");
            }
        }
        ActivityController<GOBook> controller = Robolectric.buildActivity(GOBook.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        new BookDatabase(); // the tables, as GOBook makes them on a first start
        GOBook app = controller.setup().get();
        // The reading page counts as shown once the current history entry has type 6.
        idleUntil(() -> HistoryManager.getInstance().current() != null && currentType() == 6);
        return app;
    }

    public static void key(GOBook app, int code) throws Exception {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // A condition that is always true gives one idle round, a 20 ms sleep and the final idle,
        // so the key's effects have run before this returns.
        idleUntil(() -> true);
    }

    /** The menu key on the reading page opens the reading menu. */
    public static ReadingMenu openMenu(GOBook app) throws Exception {
        key(app, KeyEvent.KEYCODE_MENU);
        idleUntil(() -> ReadingMenu.getInstance().isShowing());
        return ReadingMenu.getInstance();
    }

    /** The reading menu's settings button (its fifth item) opens the settings page. */
    public static SystemSetPage openSettings(GOBook app) throws Exception {
        ReadingMenu menu = openMenu(app);
        // Index 4 of 5 items is the fifth, the settings button. The bar is found from the menu's
        // root view.
        tapItem(menu.tipMenu.getRootView().findViewById(R.id.bottom_menu), 4, 5);
        // Type 9 marks the settings page as current in the history.
        idleUntil(() -> currentType() == 9);
        return GOBook.mainScreen.systemSetPage;
    }

    /** Sends down, move and up at (x, y) of the view, as a finger does. */
    public static void touch(View v, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int a : actions) {
            // All three events carry the same time t and the same point, so the move covers no
            // distance.
            MotionEvent e = MotionEvent.obtain(t, t, a, x, y, 0);
            v.dispatchTouchEvent(e);
            // Each event is recycled after its dispatch, which returns it to the MotionEvent pool.
            e.recycle();
        }
        idleUntil(() -> true);
    }

    /** Taps item i of a bottom bar of n items (the bar maps the x position to a column). */
    public static void tapItem(View bar, int i, int n) throws Exception {
        // The tap lands at the middle of column i; for example, on a 500-pixel bar of 5 items,
        // item 4 is at 500 × 9 / 10 = 450.
        touch(bar, bar.getWidth() * (2 * i + 1) / (2f * n), bar.getHeight() / 2f);
    }

    /** The value the app saved in its settings table under the key. */
    public static String setting(int key) {
        // The database is opened read-only at the path the app uses, on a connection separate from
        // the app's own, and it is closed after the single query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(TestEnv.DATA_DIR, "gobook.db").getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT value FROM settings WHERE key=?", new String[] {String.valueOf(key)})) {
            // A key with no saved row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Draws the activity's window (the reading page; popups have windows of their own). */
    public static Bitmap shot(GOBook app) {
        // The bitmap takes the decor view's laid-out size; popups such as the reading menu are not
        // part of this drawing.
        View window = app.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(b));
        return b;
    }
}
