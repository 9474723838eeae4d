/*
 * Main activity of an e-book reader that sets up the library, the screen and the app-wide
 * settings, and routes keys and menus. On create it treats a missing database file as a first run:
 * sample books already on storage are inserted directly, and the rest are queued with download
 * URLs. It then measures the screen into the static Metrics and Settings2 fields that layout code
 * shares, and opens any book passed through a VIEW intent. Navigation follows the type of
 * HistoryManager's current item, where type 6 is reading mode; back, menu and volume keys and the
 * context menus all branch on it. onResume records the system screen timeout and brightness before
 * applying the app's own values, and onPause restores them.
 */
package com.jb.gobook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.layout.TextLayout;
import com.jb.book.page.PageListener;
import com.jb.book.page.PageView;
import com.jb.book.page.ReaderView;
import com.jb.book.page.TextSelection;
import com.jb.book.parse.BookParser;
import com.jb.book.parse.CoverStore;
import com.jb.book.parse.ImageCache;
import com.jb.bookstore.download.DownloadManager;
import com.jb.bookstore.download.DownloadService;
import com.jb.bridge.ReaderBridge;
import com.jb.config.UpdateChecker;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.report.ReportSender;
import com.jb.ui.cover.CoverQueue;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.MainMenuView;
import com.jb.ui.menu.MenuActionHandler;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.menu.themeSet.ThemeManager;
import com.jb.ui.menu.themeSet.ThemePopMenu;
import com.jb.ui.page.PageSwitcher;
import com.jb.ui.page.Title;
import com.jb.ui.page.bookManager.GroupListView;
import com.jb.ui.page.bookManager.Page_bookManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.detail.EncodingDialog;
import com.jb.ui.skin.SkinManager;
import com.jb.util2.FileUtil;
import com.jb.util2.FloatWindowsService;
import com.soltavan.Util.Hanyu.PinyinHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Also acts as the PageListener: onPrevPage shows the reading menu and onNextPage opens the
 * encoding dialog, while list item clicks are ignored.
 */
public class GOBook
extends Activity
implements AdapterView.OnItemClickListener, PageListener {
    /**
     * Context-menu item ids, added in onCreateContextMenu and dispatched in onContextItemSelected;
     * Cancel items use id 0, which matches no case and goes straight to super.
     */
    public  static final int ID_SEARCH             = 1;
    public  static final int ID_DELETE_BOOK        = 2;
    public  static final int ID_RENAME_BOOK        = 3;
    public  static final int ID_CLEAR_BOOK         = 4;
    public  static final int ID_DELETE_BOOKMARK    = 5;
    public  static final int ID_CLEAR_BOOKMARK     = 6;
    public  static final int ID_SYSTEM_BOOK_COVER  = 7;
    public  static final int ID_SELF_BOOK_COVER    = 8;
    public  static final int ID_OPEN_BOOK_GROUP    = 9;
    public  static final int ID_DELETE_BOOK_GROUP  = 16;
    public  static final int ID_RENAME_BOOK_GROUP  = 17;
    public  static final int ID_SHOW_BOOK_INFO     = 18;

    /**
     * Set by the constructor and cleared in onDestroy; getInstance and the static helpers reach
     * the running activity through it.
     */
    public static GOBook instance = null;
    /**
     * Static handle to the main screen view found in onCreate; most methods below dereference it,
     * so they need onCreate to have run first.
     */
    public static MainScreen mainScreen;
    public com.jb.book.page.ReaderControl reader;
    public Title title;
    public WindowManager windowManager;
    public RelativeLayout mainLayout;

    /**
     * Position of the item a delete dialog acts on, stored before the dialog opens so its button
     * listeners can read it later.
     */
    public static int selectedPosition;
    private Handler uiHandler;
    private GOBookRefreshTask createCallback;
    /**
     * Process-wide flag: the screen measurement in onCreate runs only while it is false, and
     * onDestroy resets it so a recreated activity measures again.
     */
    private static boolean initialized = false;
    private Handler handler;
    public TextView view;
    /**
     * Tip overlay state: visible mirrors the tip view's visibility, and text keeps the last
     * message, which showTip compares against.
     */
    private boolean visible;
    private String text;
    private Timer timer;
    /**
     * System values read in onResume before the app applies its own, so onPause and
     * applyBrightness with reload set can put them back.
     */
    public static int originalScreenTimeout;
    public static int originalBrightness;
    Handler messageHandler;
    /**
     * Path of a book to open; onCreate fills it from a VIEW intent, and both onCreate and onResume
     * set it to null after use so the book opens only once.
     */
    public static String bookPath = null;
    public static int statusBarHeight;
    private static int sdkVersion = getSdkVersion();

    /**
     * Returns the shared activity, building one through the constructor only when none is
     * registered yet.
     */
    public static GOBook getInstance() {
        if (GOBook.instance == null) {
            GOBook.instance = new GOBook();
        }

        return GOBook.instance;
    }

    /**
     * The constructor registers the object as the shared instance, so the most recently built
     * activity wins; the Handlers created here bind to the looper of the constructing thread.
     */
    public GOBook() {
        reader = null;
        uiHandler = new GOBookNoOpHandler(this);
        createCallback = new GOBookRefreshTask(this);
        handler = new Handler();
        text = "";
        timer = new Timer();
        messageHandler = new GOBookTimerHandler(this);
        GOBook.instance = this;
    }

    /**
     * Forwards a list position to the page that owns the current history item: type 2 opens the
     * item through the bookcase page, and type 7 opens the book through the search page. Other
     * types do nothing.
     */
    public static void refreshCurrentView(int value) {
        int eventType = HistoryManager.getInstance().current().getType();

        switch (eventType) {
            case 2: {
                mainScreen.bookcasePage.onItemClick(value);
                break;
            }
            case 7: {
                mainScreen.searchPage.openBook(value);
                break;
            }
        }
    }

    /**
     * Maps the stored index to a screen-off timeout in milliseconds: 0 gives one minute, 1 gives
     * three, 2 gives five, and 3 writes -1. Any other index leaves the system value unchanged.
     */
    public static void applyScreenTimeout(Activity host) {
        int timeoutIndex = Settings2.animationMode;

        switch (timeoutIndex) {
            case 0: {
                setScreenOffTimeout(host, 60000);
                break;
            }
            case 1: {
                setScreenOffTimeout(host, 180000);
                break;
            }
            case 2: {
                setScreenOffTimeout(host, 300000);
                break;
            }
            case 3: {
                setScreenOffTimeout(host, -1);
                break;
            }
        }
    }

    /**
     * Writes the system-wide setting, which needs permission to modify system settings; any
     * failure, such as a SecurityException, is printed and ignored.
     */
    public static void setScreenOffTimeout(Activity host, int timeout) {
        try {
            Settings.System.putInt(host.getContentResolver(), "screen_off_timeout", timeout);
        }
        catch (Throwable thrown) {
            thrown.printStackTrace();
        }
    }

    /**
     * With reload set, it restores the brightness captured in onResume. Otherwise mode 0 applies
     * minScroll and mode 1 applies maxScroll as the brightness level, and any other mode leaves
     * the window unchanged.
     */
    public static void applyBrightness(Activity host, boolean reload) {
        if (reload) {
            setScreenBrightness(host, GOBook.originalBrightness);
        }
        else {
            int brightnessMode = Settings2.selectionEnd;

            switch (brightnessMode) {
                case 0: {
                    setScreenBrightness(host, Settings2.minScroll);
                    break;
                }
                case 1: {
                    setScreenBrightness(host, Settings2.maxScroll);
                    break;
                }
            }
        }
    }

    /**
     * Brings an older database and its settings up to the current schema, given the previous app
     * version as a decimal string; nothing runs if either version is null. A non-numeric
     * oldVersion makes Float.parseFloat throw NumberFormatException out of this method.
     */
    public static void upgradeDatabase(String oldVersion, String newVersion) {
        if (oldVersion != null && newVersion != null) {
            // For example, "1.02" becomes 102; rint before the cast keeps a float product just
            // under a whole number from truncating to the next lower version.
            int version = ((int)Math.rint(Float.parseFloat(oldVersion)*100f));
            // The blocks are cumulative and run in order, so an install at 101 passes every
            // threshold and gets every column and setting added from here down to the zoom column.
            if (version <= 101) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[books] ADD [coverLoadState] INT");
                }
            }

            if (version <= 102) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[books] ADD [rd_segmentId] INT");
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE books SET rd_segmentId=-2");
                }
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "bookmarks")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[bookmarks] ADD [rd_segmentId] INT");
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE bookmarks SET rd_segmentId=-2");
                }
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "INSERT INTO settings VALUES(9, \'\')");
                    String sql = "INSERT INTO settings VALUES(16, \'" + String.valueOf(Settings2.animationMode) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }
                // Every cover load state is reset to 0 and the stored covers are cleared, so
                // covers are built again after this upgrade.
                BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE books SET coverLoadState=0");
                CoverStore.getInstance();
                CoverStore.clearAll();
            }

            if (version <= 103) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    String sql = "INSERT INTO settings VALUES(18, \'" + String.valueOf(Settings2.pageStep) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                    String sql2 = "INSERT INTO settings VALUES(19, \'" + String.valueOf(Settings2.pageRatio) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql2);
                }
            }

            if (version <= 104) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[books] ADD [bk_kind] INT");
                }
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    String sql = "INSERT INTO settings VALUES(20, \'" + String.valueOf(Settings2.scrollLimit) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }
            }

            // Only exactly version 106 drops the labels table; versions before and after it never
            // had it dropped here.
            if (version == 106) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "labels")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "DROP TABLE IF EXISTS labels");
                }
            }

            if (version < 111) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    String sql = "INSERT INTO settings VALUES(21, \'" + String.valueOf(Settings2.fontStyle) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }
            }

            if (version < 112) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE books set bc_id=0");
                }
            }

            if (version < 122) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[books] ADD [exist_bm] INT");
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE books SET exist_bm=0");
                }
                // A pageRatio above 6000 is reduced by 6000, so 6500 becomes 500; this changes the
                // in-memory setting, not a database row.
                if (Settings2.pageRatio > 6000) {
                    Settings2.pageRatio = Settings2.pageRatio - 6000;
                }
            }

            if (version < 124) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    String sql = "INSERT INTO settings VALUES(22, \'" + String.valueOf(Settings2.selectionStart) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }
            }

            if (version < 131) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    String sql = "INSERT INTO settings VALUES(23, \'" + String.valueOf(SkinManager.currentSkinId) + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }

                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
                    // quotes in the path are doubled so they stay inside the SQL literal
                    String sql = "INSERT INTO settings VALUES(24, \'" + String.valueOf(Settings2.sdRoot).replace("'", "''") + "\')";
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", sql);
                }
            }

            if (version < 140) {
                if (BookDatabase.getDbConnection().tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "ALTER TABLE[books] ADD [zoom] REAL");
                    BookDatabase.getDbConnection().execute("data/data/com.jb.gobook/gobook.db", "UPDATE books SET zoom=1.0");
                }
            }
        }
    }

    public static void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getInstance().getWindow().setFlags(2048, 1024);
        }
        else {
            getInstance().getWindow().setFlags(1024, 1024);
        }
    }

    /**
     * Reads the system brightness level; if the setting cannot be read, the exception is printed
     * and 0 is returned.
     */
    public static int getScreenBrightness(Activity activity) {
        int brightness = 0;
        ContentResolver resolver = activity.getContentResolver();

        try {
            brightness = Settings.System.getInt(resolver, "screen_brightness");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return brightness;
    }

    /**
     * Sets brightness for this window only, scaling a 0–255 level to the 0–1 range the layout
     * parameter uses: 128 becomes about 0.502. The system setting is left alone.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = ((float)brightness) / 255.0f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * A null or empty path clears the stored font path and falls back to the default typeface. A
     * non-empty path is stored first and loaded if the file exists. In every case the resulting
     * typeface is pushed to the reader.
     */
    public static void loadFont(String fontPath) {
        if (fontPath == null || fontPath.length() == 0) {
            Settings2.pagePath = "";
            ThemeManager.getInstance().typeface = Typeface.create(Typeface.DEFAULT, 0);
        }
        else {
            Settings2.pagePath = fontPath;

            // A missing file or a failed createFromFile leaves the previous typeface in place,
            // while pagePath still records the new path.
            if (new File(fontPath).exists()) {
                try {
                    Typeface font = Typeface.createFromFile(fontPath);
                    if (font != null) {
                        ThemeManager.getInstance().typeface = font;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ReaderControl.getInstance().setTypeface(ThemeManager.getInstance().typeface);
    }

    /**
     * Inserts a single book record with format value 1, using PinyinHelper's initial for the title
     * as the record's fourth field.
     */
    private static void insertBook(String title, String path) {
        PinyinHelper.getInstance();
        String pinyin = PinyinHelper.getInitial(title);
        BookDatabase.getInstance();
        BookDatabase.insertBook(new BookRecord(title, path, 1, pinyin));
    }

    // Height of the screen strip below the visible window frame, e.g. covered by the soft keyboard.
    static int getCoveredHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // For example, a display height of 800 with a visible frame ending at 500 gives 300, and
        // the result is 0 when nothing covers the bottom.
        return activity.getWindow().getWindowManager().getDefaultDisplay().getHeight() - rect.bottom;
    }

    // Height of the status bar: the top of the window's visible frame.
    static int computeStatusBarHeight(GOBook activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Opens the rename dialog for a bookcase entry, prefilled with that entry's current name.
     */
    public static void showItemMenu(int position) {
        MenuActionHandler.getInstance().showRenameBookmarkDialog(position,
                mainScreen.bookcasePage.getBookName(position));
    }

    /**
     * Closes whichever of the reading menu and the main menu is showing; either one may be open on
     * its own.
     */
    public static void hideMenus() {
        if (ReadingMenu.getInstance().isShowing()) {
            ReadingMenu.getInstance().dismiss();
        }
        MainMenuView menu = MainMenuView.getInstance(instance);
        if (menu.isShowing()) {
            menu.hide();
        }
    }

    /**
     * Sets both brightness presets back to the system level recorded in onResume and applies it to
     * the shared activity's window.
     */
    public static void resetBrightness() {
        Settings2.minScroll = GOBook.originalBrightness;
        Settings2.maxScroll = GOBook.originalBrightness;
        GOBook.setScreenBrightness(GOBook.instance, Settings2.maxScroll);
    }

    /**
     * Deletes the six sample EPUB files from the download folder; an entry with one of these names
     * that is not a regular file is left in place.
     */
    private static void deleteSampleBooks() {
        String[] bookTitles = {"封神演义", "隋唐演义", "水浒传", "Bleak_House", "Pride_and_Prejudice", "Frankenstein"};
        for (int i = 0; i < bookTitles.length; i++) {
            File file = new File(Page_bookcase.downloadDir + File.separator + bookTitles[i] + ".epub");
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Hides the tip overlay only if it is showing, which keeps visible in step with the view.
     */
    final void hideTip() {
        if (visible) {
            visible = false;
            this.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the system screen-off timeout, or -1 when it cannot be read.
     */
    private int getScreenOffTimeout() {
        int timeout = -1;
        try {
            timeout = Settings.System.getInt(this.getContentResolver(), "screen_off_timeout");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return timeout;
    }

    /**
     * Parses the SDK level from the legacy string field and returns 0 if the string is not a
     * number.
     */
    private static int getSdkVersion() {
        int value = 0;
        try {
            value = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    /**
     * Switches between landscape (0) and portrait (1) and swaps the stored screen size to match,
     * with force triggering a full reader relayout.
     */
    public final void changeOrientation(int orientation, boolean force) {
        Configuration config = this.getResources().getConfiguration();
        // Returns early when the configuration already matches: Android reports 2 for landscape
        // and 1 for portrait, and requested orientation 0 is landscape and 1 is portrait.
        if (orientation == 0 && config.orientation == 2
                || orientation == 1 && config.orientation == 1) {
            return;
        }

        if (orientation == 0) {
            this.setRequestedOrientation(0);
        }
        else if (orientation == 1) {
            this.setRequestedOrientation(1);
        }
        // The swap moves the status bar height from one axis to the other: with width 480, height
        // 775 and a bar of 25, the new width is 800 and the new height is 455. An orientation
        // other than 0 or 1 still swaps the sizes without requesting a rotation.
        int swap = Metrics.defaultWidth;

        Metrics.defaultWidth = Metrics.defaultHeight + GOBook.statusBarHeight;

        Metrics.defaultHeight = swap - GOBook.statusBarHeight;

        // Content size is derived from the swapped screen size minus the named margin and title
        // fields, using the same formula as in onCreate and onResume.
        Settings2.contentWidth = Metrics.defaultWidth -
                Settings2.marginRight - Settings2.marginBottom;
        Settings2.contentHeight = Metrics.defaultHeight -
                Settings2.titleHeight - Settings2.marginLeft;
        if (force) {
            ReaderControl.getInstance().refreshAll();
        }
    }

    public final void setReader(com.jb.book.page.ReaderControl reader) {
        this.reader = reader;
    }

    /**
     * Shows a transient message in the tip overlay. The view is only made visible when it is
     * hidden and the message differs from the last one, but the text is always updated.
     */
    public final void showTip(String message) {
        if (!visible && !message.equals(text)) {
            visible = true;
            view.setVisibility(View.VISIBLE);
        }
        view.setText(message);
        // Removing the pending callback before posting again leaves only one callback queued, 500
        // ms after the latest call, so a burst of tips is followed by a single delayed callback.
        handler.removeCallbacks(createCallback);
        handler.postDelayed(createCallback, 500L);
        text = message;
    }

    public final void showExitConfirm() {
        mainScreen.showTipDialog(getString(R.string.exit_confirmation),
                getString(R.string.enter), getString(R.string.cancel), 3, -1);
    }

    /**
     * Builds a confirm dialog with a "delete local file" checkbox for the book at the given
     * position, whose index is kept in selectedPosition for the listeners.
     */
    public final void showDeleteDialog(int selectedPos) {
        selectedPosition = selectedPos;
        LinearLayout dialog = new LinearLayout(this);
        dialog.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.setOrientation(LinearLayout.HORIZONTAL);
        dialog.setPadding(10, 0, 10, 0);
        CheckBox check = new CheckBox(this);
        // The checkbox does not take taps itself; taps land on the surrounding row, whose listener
        // receives the checkbox, and the OK listener receives it too to read its state.
        check.setClickable(false);
        TextView label = new TextView(this);
        label.setPadding(10, 0, 0, 0);
        label.setTextSize(16);
        label.setText(R.string.delete_local);
        dialog.addView(check);
        dialog.addView(label);
        dialog.setOnClickListener(new CheckBoxClickListener(this, check));

        new AlertDialog.Builder(this)
                .setTitle(R.string.contextmenu_delete)
                .setView(dialog)
                .setPositiveButton(R.string.enter, new GOBookCheckListener(this, check))
                .setNegativeButton(R.string.cancel, new GOBookDialogListener(this))
                .show();
    }

    /**
     * Stops cover loading, drops cached images and grouped-book data, then ends the process.
     */
    public final void exitApp() {
        CoverQueue.getInstance();
        CoverQueue.stopLoading();
        ImageCache.getInstance().clear();
        if (mainScreen != null && mainScreen.bookcasePage != null) {
            Page_bookcase.clearGroupedBooks();
        }
        // onPause and onStop are called directly so the pause work, including saving settings and
        // restoring the screen timeout, runs before System.exit ends the process.
        onPause();
        onStop();
        System.exit(0);
    }

    /**
     * Handles the back key in priority order and returns true on every path, so the system never
     * gets the key.
     */
    public final boolean handleBackKey() {
        // Any open tip dialog is closed first, whatever else the key goes on to do.
        if (mainScreen.tipDialog != null) {
            mainScreen.tipDialog.cancel();
            mainScreen.tipDialog = null;
        }
        // While reading with the reader view visible, closing the dialog is all this method does.
        if (!(HistoryManager.getInstance().current().getType() == 6 && reader != null && reader.isVisible())) {
            if (ReadingMenu.getInstance().isShowing()) {
                ReadingMenu.getInstance().dismiss();
            }
            else if (MainMenuView.getInstance(instance).isShowing()) {
                MainMenuView.getInstance(instance).hide();
            }
            else if (!(HistoryManager.getInstance().current().getType() == 2 && mainScreen.bookcasePage.handleBackKey())) {
                if (ThemePopMenu.getInstance(instance, ThemePopMenu.mode).popupWindow.isShowing()) {
                    ThemePopMenu.getInstance(instance, ThemePopMenu.mode).popupWindow.dismiss();
                } else {
                    HistoryItem current = HistoryManager.getInstance().current();
                    if (current == null) {
                        showExitConfirm();
                    } else {
                        byte currentType = current.getType();
                        // back() is called before the per-type work below, so the history has
                        // already moved when the settings page returns early.
                        HistoryItem back = HistoryManager.getInstance().back();
                        if (6 == currentType) {
                            ReaderControl.getInstance().pauseReading();
                            // Leaving reading mode always pauses the reader, but the book is
                            // closed only when the previous page is not type 5.
                            if (back != null && back.getType() != 5) {
                                ReaderControl.getInstance().closeBook();
                            }
                        } else if (16 == currentType) {
                            mainScreen.skinPage.refreshSkin();
                        } else if (9 == currentType && !mainScreen.systemSetPage.applySettings()) {
                            return true;
                        }

                        // Back on the bookcase page asks to confirm exit. With an earlier page,
                        // that page is shown, and with none, message 33 is sent to the main
                        // screen.
                        if (2 == currentType) {
                            showExitConfirm();
                        } else if (back != null) {
                            PageSwitcher.getInstance();
                            PageSwitcher.applyPage();
                        } else {	//没有可back的页面
                            mainScreen.sendMessageId(33);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Intercepts the volume and D-pad up/down keys on every screen, so the system never sees them
     * while this activity has focus; they only act in reading mode with a reader set.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean readingMode;    //处于读书模式
        HistoryItem current = HistoryManager.getInstance().current();
        if (current != null && current.getType() == 6) {
            readingMode = true;
        } else {
            readingMode = false;
        }
        boolean result = false;

        int action = event.getAction();
        switch (event.getKeyCode()) {

            // Volume keys act on key release only: up calls onShow and down calls onHide. Their
            // press events are also consumed, so the system volume does not change.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (action == KeyEvent.ACTION_UP) {
                    if (reader != null && readingMode) {
                        reader.onShow();
                    }
                }
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_UP) {
                    if (reader != null && readingMode) {
                        reader.onHide();
                    }
                }
                result = true;
                break;
            }

            // D-pad up and down turn pages on release or on repeated events, so holding the key
            // can move through several pages.
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (action == KeyEvent.ACTION_UP || action == KeyEvent.ACTION_MULTIPLE) {
                    if (reader != null && readingMode) {
                        reader.onPageUp();
                    }
                }
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (action == KeyEvent.ACTION_UP || action == KeyEvent.ACTION_MULTIPLE) {
                    if (reader != null && readingMode) {
                        reader.onPageDown();
                    }
                }
                result = true;
                break;
            }
            default: {
                result = super.dispatchKeyEvent(event);
                break;
            }
        }

        return result;
    }

    /**
     * Asks for confirmation before clearing the whole library; dialog kind 2 identifies this
     * request to the tip dialog.
     */
    public final void confirmClearAll() {
        mainScreen.showTipDialog(getString(R.string.verify_clear_all), getString(R.string.enter), getString(R.string.cancel), 2, -1);
    }

    /**
     * Empties the in-memory book lists, caches, database rows and cover queue, then starts a
     * background parse and refreshes the bookcase (type 2) or search (type 7) page if one is
     * current.
     */
    public final void clearAllData() {
        if (mainScreen != null && mainScreen.bookcasePage != null) {
            Page_bookcase.clearGroupedBooks();
            Page_bookcase.clearBookCache();
        }

        Page_bookcase.displayList.clear();
        Page_bookcase.bookList.clear();
        BookDatabase.getInstance();
        BookDatabase.deleteAllBooks();
        CoverQueue.clear();
        System.gc();

        // The parse thread starts before the visible page refreshes, so that refresh shows the
        // emptied lists rather than any new results.
        new GOBookParseThread(this).start();
        int type = HistoryManager.getInstance().current().getType();
        switch (type) {
            case 2: {
                mainScreen.bookcasePage.refreshBooks();
                break;
            }
            case 7: {
                mainScreen.searchPage.refreshList();
                break;
            }
        }
    }

    /**
     * Shows the reading menu, but only while reading mode is the current page.
     */
    @Override
    public final void onPrevPage() {
        if (HistoryManager.getInstance().current().getType() == 6) {
            ReadingMenu.getInstance().show(mainLayout);
        }
    }

    /**
     * Opens the encoding selection dialog over the shared activity.
     */
    @Override
    public final void onNextPage() {
        new EncodingDialog(GOBook.instance).show();
    }

    /**
     * On a result code of -1 (Activity.RESULT_OK), shows a toast that formats the invalid-format
     * message with the reader's current book title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            Toast.makeText(this, String.format(getString(R.string.file_invalidFormat), ReaderControl.getInstance().getBookTitle()), 3000).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation != 2) {
            this.getResources().getConfiguration();
        }
    }

    /**
     * Runs the action for the chosen context-menu item against the list position from the menu
     * info, then lets super finish the handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int ID = item.getItemId();

        switch (ID) {
            case ID_OPEN_BOOK_GROUP: {
                mainScreen.bookcasePage.styleGroup.bookManager.groupListView.selectGroup(info.position);
                break;
            }
            case ID_SEARCH: {
                refreshCurrentView(info.position);
                break;
            }
            case ID_DELETE_BOOK: {
                showDeleteDialog(info.position);
                break;
            }
            case ID_RENAME_BOOK: {
                showItemMenu(info.position);
                break;
            }
            case ID_CLEAR_BOOK: {
                confirmClearAll();
                break;
            }
            case ID_DELETE_BOOKMARK: {
                ReaderControl.getInstance().removeHighlightAt(info.position);
                if (mainScreen.listAdapter != null) {
                    mainScreen.listAdapter.refresh();
                }
                break;
            }
            case ID_CLEAR_BOOKMARK: {
                ReaderControl.getInstance().clearBookmarks();
                if (mainScreen.listAdapter != null) {
                    mainScreen.listAdapter.refresh();
                }
                break;
            }
            case ID_SYSTEM_BOOK_COVER: {
                // The two cover choices send 0 or 1 for the same position to the bookcase page's
                // updateBookProgress.
                mainScreen.bookcasePage.updateBookProgress(info.position, 0);
                break;
            }
            case ID_SELF_BOOK_COVER: {
                mainScreen.bookcasePage.updateBookProgress(info.position, 1);
                break;
            }
            case ID_RENAME_BOOK_GROUP: {
                MenuActionHandler.getInstance().showRenameFileDialog(info.position, Page_bookcase.getGroupName(info.position));
                break;
            }
            case ID_DELETE_BOOK_GROUP: {
                // The group index is stored before the confirm dialog (kind 8) opens, so the later
                // confirmation knows which group to delete.
                selectedPosition = info.position;
                mainScreen.showTipDialog(getString(R.string.del_confirmation), getString(R.string.enter), getString(R.string.cancel), 8, -1);
                break;
            }
            case ID_SHOW_BOOK_INFO: {
                int index = info.position;
                mainScreen.bookcasePage.showBookInfo(index);
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the database, downloads, sample books, screen metrics and views, and opens a book
     * from a VIEW intent if one was given.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A first run is detected from the database file's absence, checked before the database
        // singleton is touched below.
        boolean initializeLibrary = !(new File("data/data/com.jb.gobook/gobook.db")).exists();
        BookDatabase.getInstance();
        DownloadManager.getInstance();
        this.startService(new Intent(this, DownloadService.class));
        ReaderControl.getInstance().callback = new ReaderBridge();

        if (initializeLibrary) {

            ArrayList<BookRecord> bookRecords = new ArrayList<BookRecord>();

            FileUtil.init();
            int level = Settings2.zoomLevel;
            // Zoom level 4 seeds three Chinese titles; any other level seeds three English ones.
            switch (level) {
                case 4:
                    File file0 = new File(Page_bookcase.downloadDir + File.separator + "封神演义.epub");
                    if (!file0.exists()) {
                        // Missing sample files are queued as download records built from the
                        // update server address and inserted in one batch below; files already
                        // present are inserted at once through insertBook.
                        bookRecords.add(new BookRecord("封神演义", "http://" + Settings2.updateServer + "/soft/gobook/fengshen.epub", "FENG"));
                    } else {
                        insertBook("封神演义", Page_bookcase.downloadDir + File.separator + "封神演义.epub");
                    }
                    File file1 = new File(Page_bookcase.downloadDir + File.separator + "隋唐演义.epub");
                    if (!file1.exists()) {
                        bookRecords.add(new BookRecord("隋唐演义", "http://" + Settings2.updateServer + "/soft/gobook/suitang.epub", "SUI"));
                    } else {
                        insertBook("隋唐演义", Page_bookcase.downloadDir + File.separator + "隋唐演义.epub");
                    }
                    File file2 = new File(Page_bookcase.downloadDir + File.separator + "水浒传.epub");
                    if (!file2.exists()) {
                        bookRecords.add(new BookRecord("水浒传", "http://" + Settings2.updateServer + "/soft/gobook/shuihu.epub", "SHUI"));
                    } else {
                        insertBook("水浒传", Page_bookcase.downloadDir + File.separator + "水浒传.epub");
                    }
                    break;
                default:
                    File file = new File(Page_bookcase.downloadDir + File.separator + "Bleak_House.epub");
                    if (!file.exists()) {
                        bookRecords.add(new BookRecord("Bleak_House", "http://" + Settings2.updateServer + "/soft/gobook/Bleak_House.epub", "B"));
                    } else {
                        insertBook("Bleak_House", Page_bookcase.downloadDir + File.separator + "Bleak_House.epub");
                    }
                    File pride = new File(Page_bookcase.downloadDir + File.separator + "Pride_and_Prejudice.epub");
                    if (!pride.exists()) {
                        bookRecords.add(new BookRecord("Pride_and_Prejudice", "http://" + Settings2.updateServer + "/soft/gobook/Pride_and_Prejudice.epub", "P"));
                    } else {
                        insertBook("Pride_and_Prejudice", Page_bookcase.downloadDir + File.separator + "Pride_and_Prejudice.epub");
                    }
                    File frank = new File(Page_bookcase.downloadDir + File.separator + "Frankenstein.epub");
                    if (!frank.exists()) {
                        bookRecords.add(new BookRecord("Frankenstein", "http://" + Settings2.updateServer + "/soft/gobook/Frankenstein.epub", "F"));
                    } else {
                        insertBook("Frankenstein", Page_bookcase.downloadDir + File.separator + "Frankenstein.epub");
                    }
                    break;
            }

            BookDatabase.getInstance();
            BookDatabase.insertBooks(bookRecords);
            // After the batch insert, a background thread is started to process the new records.
            new GOBookIndexThread(this).start();
        }

        BookRecord currentBook = null;
        Intent i = getIntent();
        // A VIEW intent supplies the book's file path through its URI; without one, bookPath keeps
        // any value already set.
        if (Intent.ACTION_VIEW.equals(i.getAction())) {
            Uri data = i.getData();
            bookPath = data.getPath();
        }
        if (bookPath != null) {
            String filename = new File(bookPath).getName();
            // The extension is stripped only after a dot past the first character: "novel.txt"
            // becomes "novel", and ".txt" stays whole.
            int dot = filename.lastIndexOf('.');
            if (dot > 0) {
                filename = filename.substring(0, dot);
            }

            int format = BookParser.getFileType(bookPath);
            BookRecord rec = new BookRecord(filename, bookPath, format, null);
            currentBook = DirBrowser.addBook(rec);
        }
        // Cleared here so the onResume that follows onCreate does not open the same book a second
        // time.
        bookPath = null;

        this.windowManager = ((WindowManager)getSystemService("window"));

        ReportSender reportSender = new ReportSender();
        reportSender.sendReport(getApplicationContext());

        // The app and user-font folders are created when missing; any failure is swallowed so
        // startup continues.
        try {
            File dir = new File(AppStorage.getAppDir());
            if (!dir.exists()) dir.mkdirs();
            if (!dir.isDirectory()) dir.mkdirs();
        } catch (Exception e) {
        }
        try {
            File dir = new File(SystemSetPage.userFontDir);
            if (!dir.exists()) dir.mkdirs();
            if (!dir.isDirectory()) dir.mkdirs();
        } catch (Exception e) {
        }
        if (initializeLibrary) {
            // Only the first two characters of the text size resource are parsed, so "18sp" gives
            // 18; a one-digit size such as "9.0sp" yields "9.", and parseInt then throws.
            String textSize = getString(R.dimen.textsize);
            textSize = textSize.substring(0, 2);
            Settings2.fontSize = Integer.parseInt(textSize);
        }
        // A landscape start requests portrait, because the measurements below take the display as
        // it is now.
        if (this.getResources().getConfiguration().orientation == 2) {
            this.setRequestedOrientation(1);
        }
        if (!initialized) {
            Display display = this.getWindowManager().getDefaultDisplay();

            // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView
            // below.
            this.requestWindowFeature(1);

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Settings2.density = metrics.density;
            Metrics.defaultWidth = display.getWidth();
            Metrics.defaultHeight = display.getHeight();
            // scrollX and scrollY keep the first measured display size; onResume rebuilds the
            // metrics from them.
            Settings2.scrollX = Metrics.defaultWidth;
            Settings2.scrollY = Metrics.defaultHeight;

            // Sizes are in dp scaled by density: at density 1.5 the title is 55 px and each margin
            // 24 px, so a 480 px wide display leaves 432 px of content width.
            Settings2.titleHeight = (int) (37 * Settings2.density);
            Settings2.marginLeft = (int) (16 * Settings2.density);
            Settings2.marginRight = (int) (16 * Settings2.density);
            Settings2.marginBottom = (int) (16 * Settings2.density);

            Settings2.contentWidth = Metrics.defaultWidth - Settings2.marginBottom - Settings2.marginRight;
            Settings2.contentHeight = Metrics.defaultHeight - Settings2.marginLeft - Settings2.titleHeight;

        }

        BookDatabase.getInstance();
        setContentView(R.layout.main);

        mainLayout = ((RelativeLayout)this.findViewById(R.id.mianLayout));
        mainScreen = ((MainScreen)this.findViewById(R.id.mainScreen));

        title = ((Title)this.findViewById(R.id.titleView));
        // The main screen gets message 33 either way; a book from the intent is then opened at its
        // stored position and size.
        if (currentBook != null) {
            mainScreen.sendMessageId(33);
            ReaderControl.getInstance().openBookAt(currentBook.id, currentBook.localPath, currentBook.fileType,
                    currentBook.width, currentBook.height, currentBook.version);
        }
        else {
            mainScreen.sendMessageId(33);
        }
        this.view = ((TextView)((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.tip_dialog_style01, null));
        this.view.setVisibility(View.INVISIBLE);

        // Posted to the handler so it runs after onCreate returns and the window exists.
        this.handler.post(new GOBookOverlayTask(this));

        UpdateChecker.getInstance().checkUpdateQuietly();

        // The first-run instructions (dialog kind 4) appear only when no book came in with the
        // intent.
        if (initializeLibrary) {
            if (currentBook == null) {
                mainScreen.showTipDialog(this.getString(R.string.instruction), this
                        .getString(R.string.import_book), this.getString(R.string.cancel), 4, -1);
            }
        }
        initialized = true;

        Settings2.smallGap = (int)(10 * Settings2.density);
        Settings2.largeGap = (int)(18 * Settings2.density);

        // The timer task runs once, 100 ms later, on the timer's own thread, and the history is
        // cleared as the last step of setup.
        this.timer.schedule(new GOBookTimerTask(this), 100L);
        HistoryManager.getInstance().clear();
    }

    /**
     * Builds the long-press menu for the list that was pressed, using the ids above; each menu
     * ends with a Cancel item of id 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo additionalInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)additionalInfo;

        switch (v.getId()) {
            case R.id.groupListView: {
                // The first two groups and the last one get no menu: with 5 groups, only positions
                // 2 and 3 get one.
                if (info.position <= 1 || info.position >= GroupListView.groups.size() - 1) {
                    break;
                }
                menu.add(0, ID_OPEN_BOOK_GROUP, 0, R.string.contextmenu_open);
                menu.add(0, ID_DELETE_BOOK_GROUP, 0, R.string.contextmenu_delete);
                menu.add(0, ID_RENAME_BOOK_GROUP, 0, R.string.contextmenu_rename);
                menu.add(0, 0, 0, getString(R.string.cancel));
                break;
            }
            case R.id.manageBookList: {
                // In manage mode a long press starts dragging the book into a group and adds no
                // menu items; otherwise items appear only when the bookcase (type 2) is current.
                if (Page_bookManager.manageMode) {
                    mainScreen.bookcasePage.styleGroup.startGroupDrag(info.position);
                }
                else if (HistoryManager.getInstance().current().getType() == 2) {
                    menu.add(0, ID_SHOW_BOOK_INFO, 0, getString(R.string.contextmenu_bookinfo));
                    ListItem item = mainScreen.bookcasePage.getItem(info.position);

                    if (item != null && item.type == 0) {
                        BookRecord book = (BookRecord)item;
                        // The cover option appears only for cover load state 1: cover path -1 offers the
                        // system cover, any other index the own cover.
                        if (book.pageIndex == 1) {
                            if (book.lastChapter == -1) {
                                menu.add(0, ID_SYSTEM_BOOK_COVER, 0, getString(R.string.system_cover));
                            }
                            else {
                                menu.add(0, ID_SELF_BOOK_COVER, 0, getString(R.string.self_cover));
                            }
                        }
                    }
                    menu.add(0, ID_RENAME_BOOK, 0, getString(R.string.contextmenu_rename));
                    menu.add(0, ID_DELETE_BOOK, 0, getString(R.string.contextmenu_delete));
                    menu.add(0, ID_CLEAR_BOOK, 0, getString(R.string.contextmenu_clear));
                    menu.add(0, 0, 0, getString(R.string.cancel));
                }
                break;
            }
            case R.id.bookmarkList: {
                menu.add(0, ID_DELETE_BOOKMARK, 0, getString(R.string.contextmenu_delete));
                menu.add(0, ID_CLEAR_BOOKMARK, 0, getString(R.string.contextmenu_clear));
                menu.add(0, 0, 0, getString(R.string.cancel));
                break;
            }
            case R.id.booklist: {
                // The same book actions as the managed list, in a different order, and only on the
                // bookcase page; on other pages the menu stays empty.
                if (HistoryManager.getInstance().current().getType() == 2) {
                    menu.add(0, ID_SEARCH, 0, getString(R.string.contextmenu_open));
                    menu.add(0, ID_DELETE_BOOK, 0, getString(R.string.contextmenu_delete));
                    menu.add(0, ID_RENAME_BOOK, 0, getString(R.string.contextmenu_rename));
                    menu.add(0, ID_CLEAR_BOOK, 0, getString(R.string.contextmenu_clear));

                    ListItem item = mainScreen.bookcasePage.getItem(info.position);
                    if (item != null && item.type == 0) {
                        BookRecord book = (BookRecord)item;
                        if (book.pageIndex == 1) {
                            if (book.lastChapter == -1) {
                                menu.add(0, ID_SYSTEM_BOOK_COVER, 0, getString(R.string.system_cover));
                            }
                            else {
                                menu.add(0, ID_SELF_BOOK_COVER, 0, getString(R.string.self_cover));
                            }
                        }
                    }
                    menu.add(0, ID_SHOW_BOOK_INFO, 0, getString(R.string.contextmenu_bookinfo));
                    menu.add(0, 0, 0, getString(R.string.cancel));
                    break;
                }
                break;
            }
        }
        super.onCreateContextMenu(menu, v, additionalInfo);
    }

    /**
     * Removes the tip view from the window manager and resets the shared instance and the
     * initialized flag, so the next onCreate measures the screen again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.windowManager.removeView(this.view);
        GOBook.instance = null;
        initialized = false;
    }

    /**
     * Required by the click listener interface; clicks routed here are ignored.
     */
    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
    }

    /**
     * The menu key toggles menus: an open reading or main menu is closed first. Otherwise the menu
     * that fits the current page opens. Back goes to handleBackKey, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (ReadingMenu.getInstance().isShowing()) {
                    ReadingMenu.getInstance().dismiss();
                    return true;
                }
                if (MainMenuView.getInstance(instance).isShowing()) {
                    MainMenuView.getInstance(instance).hide();
                    return true;
                }
                HistoryItem current = HistoryManager.getInstance().current();
                byte currentType = current.getType();
                if (this.reader != null) {
                    this.reader.isVisible();
                }
                // Pages of types 8, 9, 7, 5 and 16 consume the menu key without showing any menu.
                switch (currentType) {
                    case 8:
                    case 9:
                    case 7:
                    case 5:
                    case 16: {
                        return true;
                    }
                }

                if (currentType == 6) {
                    ReadingMenu.getInstance().show(mainLayout);
                }
                else {
                    MainMenuView.getInstance(this).show(mainScreen, 0);
                }

                // With scrollLimit 1 in reading mode, any fling on the page view is stopped; the
                // page view is the first child of the history item's layout.
                if (Settings2.scrollLimit == 1) {
                    if (current != null && currentType == 6) {
                        ((PageView)((LinearLayout)current.view).getChildAt(0)).stopFling();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                isConsumed = handleBackKey();
                return isConsumed;
            }
        }

        isConsumed = super.onKeyDown(keyCode, event);
        return isConsumed;
    }

    /**
     * Pauses reading, saves the default settings and hides the tip, then puts back the screen
     * timeout captured in onResume and releases the floating window service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ReaderControl.getInstance().pauseReading();
        BookDatabase.getInstance();
        BookDatabase.saveDefaultSettings();
        hideTip();
        setScreenOffTimeout(this, originalScreenTimeout);
        FloatWindowsService.release();
    }

    /**
     * Captures the system screen state, applies the app's brightness and timeout, restores
     * portrait metrics outside reading, opens any pending book, and reloads skins.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read before any of the app's own values are applied, so onPause restores what the user
        // had in the system.
        originalScreenTimeout = getScreenOffTimeout();
        originalBrightness = getScreenBrightness(this);
        FileUtil.init();
        // selectionStart 1 makes applyBrightness restore the original system level instead of
        // applying a preset.
        applyBrightness(getInstance(), Settings2.selectionStart == 1);

        HistoryItem current = HistoryManager.getInstance().current();
        if (current != null && current.getType() == 6) {
            applyScreenTimeout(this);
        }
        else {
            TextSelection.reset();
        }

        // Outside reading mode, the layout returns to portrait and the size recorded at first
        // measurement, less the status bar, and the text layout is rebuilt for the new content
        // area.
        if (current != null && current.getType() != 6) {
            getInstance().changeOrientation(1, false);
            Metrics.defaultWidth = Settings2.scrollX;
            Metrics.defaultHeight = Settings2.scrollY - statusBarHeight;
            Settings2.contentWidth = Metrics.defaultWidth - Settings2.marginRight - Settings2.marginBottom;
            Settings2.contentHeight = Metrics.defaultHeight - Settings2.titleHeight - Settings2.marginLeft;
            TextLayout.getInstance().configure(Settings2.fontSize, Settings2.contentWidth, Settings2.contentHeight);
        }

        if (bookPath != null) {
            String title = new File(bookPath).getName();
            int dot = title.lastIndexOf('.');
            if (dot > 0) {
                title = title.substring(0, dot);
            }
            int format = BookParser.getFileType(bookPath);
            // A file type of -1 ends the whole app instead of opening anything.
            if (format == -1) {
                this.exitApp();
                return;
            }
            BookRecord rec = new BookRecord(title, bookPath, format, null);
            BookRecord book = DirBrowser.addBook(rec);
            if (mainScreen != null && mainScreen.tipDialog != null) {
                mainScreen.tipDialog.cancel();
                mainScreen.tipDialog = null;
            }

            // Any book open in reading mode is closed before the reader refreshes and opens the
            // new one.
            if (current.getType() == 6) {
                reader.isVisible();
            }

            if (current.getType() == 6) {
                ReaderControl.getInstance().closeBook();
            }
            ReaderControl.getInstance().refresh();
            ReaderControl.getInstance().openBookAt(book.id, book.localPath, book.fileType,
                    book.width, book.height, book.version);

            // File type 4 drops the first type-2 entry from the history and switches pages
            // directly; any other type sends message 37 to the main screen.
            if (book.fileType != 4) {
                mainScreen.sendMessageId(37);
            }
            else {
                HistoryManager.getInstance().removeFirstTypeTwo();

                PageSwitcher.getInstance();
                PageSwitcher.applyPage();
            }

        }
        bookPath = null;

        current = HistoryManager.getInstance().current();
        // the light tip is reset to the system brightness unless an e-book is being read with own brightness
        if ((current == null || current.getType() != 6 || Settings2.selectionStart == 1)
                && ReadingMenu.instance != null && ReadingMenu.getInstance().tipMenu != null) {
            ReadingMenu.getInstance().tipMenu.refreshLight();
        }
        FloatWindowsService.attach(this, windowManager);

        // The skin id is compared before and after loading, and only a change to skin 0 reapplies
        // colors, clears the history and sends message 33.
        int lastSkinColor = SkinManager.currentSkinId;
        SkinManager.getInstance();
        SkinManager.loadSkins(this);

        if (lastSkinColor != SkinManager.currentSkinId && SkinManager.currentSkinId == 0) {
            SkinManager.applyColors(this);
            HistoryManager.getInstance().clear();
            mainScreen.sendMessageId(33);
            getInstance().title.refresh();
        }
    }
}
