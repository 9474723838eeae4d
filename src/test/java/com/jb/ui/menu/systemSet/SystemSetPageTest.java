/*
 * Tests three things on the system settings page, which is opened from an open book: changing the
 * page-turn mode and then leaving the page, choosing a font file from a font folder, and backing
 * up and then restoring the library. Each test reaches the page through MenuFixture.openBook and
 * MenuFixture.openSettings, and the Reset rule runs around each test. The font test changes the
 * static SystemSetPage.userFontDir and restores it in a finally block, so later tests see the
 * original folder.
 */
package com.jb.ui.menu.systemSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.jb.book.config.Settings2;
import com.jb.book.layout.PageScroller;
import com.jb.book.layout.ReaderControl;
import com.jb.book.page.CurlView;
import com.jb.book.page.PageView;
import com.jb.data.BackupManager;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.TestEnv;
import com.jb.ui.menu.MenuFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SystemSetPageTest {

    @Rule
    public MenuFixture.Reset reset = new MenuFixture.Reset();

    /** Curl (0) to scroll (1): leaving the page swaps the page manager and the reading view. */
    @Test
    public void scrollTurnModeRebuildsTheReadingView() throws Exception {
        GOBook app = MenuFixture.openBook();
        // Precondition: the book first opens in CurlView, so the later PageView check shows that a
        // real switch happened.
        assertTrue(app.reader instanceof CurlView);
        SystemSetPage page = MenuFixture.openSettings(app);
        page.findViewById(R.id.scroll_btn).performClick();
        // The wait below polls until the reader has been replaced, because the new view only
        // appears after Back leaves the page.
        MenuFixture.key(app, KeyEvent.KEYCODE_BACK);
        MenuFixture.idleUntil(() -> app.reader instanceof PageView);

        assertTrue(ReaderControl.getInstance().getState() instanceof PageScroller);
        assertTrue(app.reader instanceof PageView);
        // Leaving settings must return to history type 6, the type a book is open in, and setting
        // 20 must hold the new mode as the string 1.
        assertEquals(6, MenuFixture.currentType());
        assertEquals("1", MenuFixture.setting(20));
    }

    /** Each font listed under the default item applies its own file. */
    @Test
    public void pickingAFontAppliesThatFile() throws Exception {
        File fonts = new File(TestEnv.DATA_DIR, "font");
        fonts.mkdirs();
        new File(fonts, "alpha.ttf").createNewFile();
        new File(fonts, "beta.ttf").createNewFile();
        // The old value is kept so the finally block can put this static field back, even if an
        // assertion fails.
        String userFonts = SystemSetPage.userFontDir;
        SystemSetPage.userFontDir = fonts.getPath();
        try {
            SystemSetPage page = MenuFixture.openSettings(MenuFixture.openBook());
            Spinner spinner = (Spinner) page.findViewById(R.id.fontSet_spinner);
            // Three entries: the default item plus the two empty .ttf files created above, so
            // positions 1 and 2 are the files.
            assertEquals(3, spinner.getCount());
            for (int p = 1; p < 3; p++) {
                spinner.setSelection(p);
                MenuFixture.idleUntil(() -> true);
                // The item's text plus .ttf must be the file name in Settings2.pagePath; for
                // example, item alpha gives alpha.ttf.
                assertEquals(spinner.getItemAtPosition(p) + ".ttf", new File(Settings2.pagePath).getName());
            }
        } finally {
            SystemSetPage.userFontDir = userFonts;
        }
    }

    /** Backup, a book added after it, then restore: the library is as it was at the backup. */
    @Test
    public void backupThenRestoreBringsTheLibraryBack() throws Exception {
        // Backup needs a mounted external storage state. The backup folder is emptied and
        // recreated, so the single file counted below can only be this test's backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backups = new File(BackupManager.backupDir);
        TestEnv.delete(backups);
        backups.mkdirs();
        GOBook app = MenuFixture.openBook();
        SystemSetPage page = MenuFixture.openSettings(app);
        page.findViewById(R.id.backup).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MenuFixture.idleUntil(() -> true);
        // Exactly one file means the confirmed backup was written.
        assertEquals(1, backups.list().length);

        File extra = new File(TestEnv.DATA_DIR, "Extra.txt");
        try (FileWriter w = new FileWriter(extra)) {
            w.write("Extra book.\n");
        }
        // Extra is inserted after the backup, so a restore that really restores the backup must
        // remove it again.
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(new BookRecord("Extra", extra.getPath(), 2, "E"));
        BookDatabase.insertBooks(list);
        page.findViewById(R.id.recover).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restore finishes when the current history type becomes 2, which the last assertion
        // checks again.
        MenuFixture.idleUntil(() -> MenuFixture.currentType() == 2);

        assertEquals(1, BookDatabase.getAllBooks().size());
        // The record's path field holds what these tests compare with book names. Only Story, the
        // book from openBook, may remain.
        assertEquals("Story", ((BookRecord) BookDatabase.getAllBooks().get(0)).path);
        assertNull(BookDatabase.findBookByPath(extra.getPath()));
        assertEquals(2, MenuFixture.currentType());
    }
}
