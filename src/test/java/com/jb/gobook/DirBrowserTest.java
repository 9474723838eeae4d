/*
 * Drives the DirBrowser activity, which lists a folder under Settings2.sdRoot and imports the
 * books ticked in it. open points sdRoot at a folder, starts the browser and waits for its scan;
 * click taps a list row. The tests cover ticking, moving between folders, the automatic scan and
 * the import onto the shelf. GOBook is launched first under FreshStart, and sdRoot is put back
 * afterwards because it is static.
 */
package com.jb.gobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jb.book.config.Settings2;
import com.jb.data.BookRecord;
import com.jb.data.BookDatabase;
import com.jb.test.TestEnv;
import com.jb.ui.page.bookcase.Page_bookcase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirBrowserTest {

    @Rule
    public GOBookTest.FreshStart fresh = new GOBookTest.FreshStart();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(GOBook.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        Settings2.sdRoot = "/sdcard";
    }

    private static DirBrowser open(File folder) throws Exception {
        // The browser starts at sdRoot, so sdRoot is set before the activity is built; scanning
        // stays true until the listing is in, hence the wait.
        Settings2.sdRoot = folder.getAbsolutePath();
        DirBrowser browser = Robolectric.buildActivity(DirBrowser.class).setup().get();
        GOBookTest.idleUntil(() -> !browser.scanning);
        return browser;
    }

    private static void click(ListView list, int position) {
        // The adapter builds a fresh row view for the click, so it works whether or not the list
        // has laid its rows out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void ticksTwoFilesOfAFolderAndImportsThemToTheShelf() throws Exception {
        File folder = new File(TestEnv.DATA_DIR, "books");
        GOBookTest.textFile(folder, "One.txt");
        GOBookTest.textFile(folder, "Two.txt");
        DirBrowser browser = open(folder);

        // the parent row, then the two books
        assertEquals(3, browser.items.size());
        ListView list = browser.getListView();
        // Rows 1 and 2 are the two books; the clicks skip row 0, the parent entry.
        click(list, 1);
        click(list, 2);
        // The import finishes the browser once the books are stored, so isFinishing is the signal
        // that it is done.
        browser.findViewById(R.id.import_btn).performClick();
        GOBookTest.idleUntil(() -> browser.isFinishing());

        assertTrue(browser.isFinishing());
        List<String> shelf = new ArrayList<String>();
        for (Object o : Page_bookcase.bookList) {
            shelf.add(((BookRecord) o).path);
        }
        assertTrue(shelf.contains("One") && shelf.contains("Two"));
    }

    @Test
    public void aFolderThatFailsToLoadLeavesTheBrowserUsable() throws Exception {
        // The folder does not exist, so loading it fails; the batch-import button must still bring
        // up the second button row.
        DirBrowser browser = open(new File(TestEnv.DATA_DIR, "missing"));

        browser.findViewById(R.id.batchImport_btn).performClick();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btn_layout_02).getVisibility());
    }

    @Test
    public void browsesIntoAFolderAndBackThenAutoScansAndImportsAllBooksFound() throws Exception {
        File folder = new File(TestEnv.DATA_DIR, "books").getAbsoluteFile();
        GOBookTest.textFile(new File(folder, "a"), "One.txt");
        GOBookTest.textFile(new File(folder, "a/b"), "Two.txt");
        DirBrowser browser = open(folder);
        ListView list = browser.getListView();

        // Row 1 is folder a, whose listing is the parent row plus b and One.txt, three items.
        click(list, 1);
        GOBookTest.idleUntil(() -> !browser.scanning);
        assertEquals(new File(folder, "a").getPath(), browser.currentPath);
        assertEquals(3, browser.items.size());
        // Back goes up one level instead of leaving the browser.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GOBookTest.idleUntil(() -> !browser.scanning);
        assertEquals(folder.getPath(), browser.currentPath);

        browser.findViewById(R.id.autoScan_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GOBookTest.idleUntil(() -> !browser.scanning && browser.items.size() == 2
                && browser.findViewById(R.id.btn_layout_02).getVisibility() == View.VISIBLE);
        // Select all ticks both results before the import.
        browser.findViewById(R.id.selAll_unselAll_btn).performClick();
        browser.findViewById(R.id.import_btn).performClick();
        GOBookTest.idleUntil(() -> browser.isFinishing());

        // Read from the database rather than from Page_bookcase.bookList.
        List<String> shelf = GOBookTest.names(BookDatabase.getAllBooks());
        assertTrue(shelf.contains("One") && shelf.contains("Two"));
    }
}
