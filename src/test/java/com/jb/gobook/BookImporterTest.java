/*
 * Checks that BookImporter.importFile puts a downloaded text file on the shelf. The activity is
 * launched under FreshStart, then a small file with a Chinese title is written to the download
 * folder. The main looper runs until the shelf lists the book.
 */
package com.jb.gobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.test.TestEnv;
import com.jb.ui.page.bookcase.Page_bookcase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookImporterTest {
    @Rule
    public GOBookTest.FreshStart fresh = new GOBookTest.FreshStart();

    /** A finished download joins the shelf, grouped under the pinyin initial of its title. */
    @Test
    public void aDownloadedBookJoinsTheShelfUnderTheInitialOfItsTitle() throws Exception {
        Robolectric.buildActivity(GOBook.class).setup();
        File download = GOBookTest.textFile(new File(TestEnv.DATA_DIR, "download"), "水浒传.txt");

        BookImporter.importFile(download.getPath());
        GOBookTest.idleUntil(() -> GOBookTest.names(Page_bookcase.bookList).contains("水浒传"));

        // The imported record is found by name; its localPath is the file's path and coverUrl
        // holds SHUI, the uppercase pinyin of the title's first character.
        BookRecord book = null;
        for (Object o : BookDatabase.getAllBooks()) {
            if (((BookRecord) o).path.equals("水浒传")) {
                book = (BookRecord) o;
            }
        }
        assertEquals(download.getPath(), book.localPath);
        assertEquals("SHUI", book.coverUrl);
        assertTrue(GOBookTest.names(Page_bookcase.bookList).contains("水浒传"));
    }
}
