/*
 * Checks backup and restore end to end. A backup written by BackupManager and picked in
 * BackupRestoreDialog brings back books, bookmarks, labels, bookcases and saved settings. A backup
 * file that is not a database leaves the library alone, and an empty backup folder shows only a
 * toast. Each test starts from a fresh data folder and an empty backup folder, and the static
 * settings changed here are set back after each test.
 */
package com.jb.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.jb.book.config.Settings2;
import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.Segment;
import com.jb.data.BackupManager;
import com.jb.data.BookDatabase;
import com.jb.data.BookDatabaseTest;
import com.jb.data.Label;
import com.jb.gobook.GOBook;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreDialogTest {
    GOBook app;
    File backups = new File(BackupManager.backupDir);

    @Before
    public void setUp() {
        TestEnv.resetData();
        ActivityController<GOBook> controller = Robolectric.buildActivity(GOBook.class);
        // The database is made before setup() so that its tables exist when the activity starts.
        new BookDatabase();
        app = controller.setup().get();
        // The backup folder is emptied so that files from earlier tests do not show in the
        // dialog's list.
        TestEnv.delete(backups);
        backups.mkdirs();
    }

    @After
    public void restoreSettings() {
        // Settings2 fields are static and survive between tests, so the values the backup test
        // changes are set back to their defaults here.
        Settings2.fontSize = 18;
        Settings2.scrollLimit = 0;
    }

    @Test
    public void aBackupIsRestoredFromTheRestoreDialog() throws Exception {
        int id = BookDatabaseTest.addBook("Alpha").id;
        BookDatabase.insertBookmark(id, "mark", 2, 0, 0.5f, 0);
        BookDatabase.insertLabel(9, id, "text", 1, 1, 0, 0.1f, 0, 0, 1, 0, "note");
        BookDatabase.insertBookcase(new Label("Group"));
        Settings2.fontSize = 30;
        Settings2.scrollLimit = 1;
        // The changed settings are saved into the database, so the backup carries fontSize 30 and
        // scrollLimit 1.
        BookDatabase.saveDefaultSettings();
        BackupManager.getInstance().backup("backup1.db");
        assertEquals(app.getString(com.jb.gobook.R.string.backup_success), ShadowToast.getTextOfLatestToast());
        // A file that is not a backup is placed beside backup1.db; the list count of 1 asserted
        // below shows that it is not listed.
        new File(backups, "notes.txt").createNewFile();

        // After the backup, the library is changed: Alpha is deleted, Later is added and the
        // settings are lowered. The assertions after the restore can therefore pass only if the
        // restore replaced all of them.
        BookDatabase.deleteBook(id);
        int later = BookDatabaseTest.addBook("Later").id;
        Settings2.fontSize = 12;
        Settings2.scrollLimit = 0;

        BackupRestoreDialog.getInstance().setup(app);
        BackupRestoreDialog.getInstance().show3();
        assertEquals(1, BackupRestoreDialog.getInstance().adapter.getCount());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button restores the listed backup, and idling the main looper runs what the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(com.jb.gobook.R.string.backup_restore_success), ShadowToast.getTextOfLatestToast());
        // Alpha is back under its old id, and Later, which was added after the backup, is gone.
        assertEquals("Alpha", BookDatabase.findBookById(id).path);
        assertNull(BookDatabase.findBookById(later));
        // The bookmark's chapter 2, the label's note text and the bookcase title all come back
        // from the backup.
        assertEquals(2, ((Segment) BookDatabase.getBookDetail(id).items.get(0)).chapterId);
        assertEquals("note", ((BookInfo) BookDatabase.getBookWithLabels(id).entries.get(0)).path);
        assertEquals("Group", ((Label) BookDatabase.getBookcases().get(0)).title);
        assertEquals(30, Settings2.fontSize);
        assertEquals(1, Settings2.scrollLimit);
        assertEquals(2, HistoryManager.getInstance().current().getType());
    }

    /** A backup file that is not a database restores nothing and keeps the library. */
    @Test
    public void aBackupThatIsNoDatabaseLeavesTheLibraryAsItWas() throws Exception {
        int id = BookDatabaseTest.addBook("Alpha").id;
        try (java.io.FileWriter w = new java.io.FileWriter(new File(backups, "broken.db"))) {
            w.write("not a database");
        }

        // Restore is called directly, without the dialog, on a file of plain text that cannot be
        // opened as a database.
        BackupManager.getInstance().restore("broken.db");

        assertEquals("Alpha", BookDatabase.findBookById(id).path);
        // The test checks only that the success toast is absent, not which message is shown
        // instead.
        org.junit.Assert.assertNotEquals(app.getString(com.jb.gobook.R.string.backup_restore_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutABackupOnlyATipIsShown() {
        // No backup was written, and the folder was emptied in setUp, so the dialog has nothing to
        // list.
        BackupRestoreDialog.getInstance().setup(app);
        BackupRestoreDialog.getInstance().show3();
        assertEquals(app.getString(com.jb.gobook.R.string.backup_file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
