package com.jb.gobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.test.StandInEnv;
import com.jb.test.TestEnv;
import com.jb.ui.page.bookcase.Page_bookcase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookImporterTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetData();
        server = StandInEnv.start(serverFolder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        GOBookTest.settle();
        server.stop();
    }

    /** A finished download joins the shelf, grouped under the pinyin initial of its title. */
    @Test
    public void aDownloadedBookJoinsTheShelfUnderTheInitialOfItsTitle() throws Exception {
        Robolectric.buildActivity(GOBook.class).setup();
        File download = GOBookTest.textFile(new File(TestEnv.DATA_DIR, "download"), "水浒传.txt");

        BookImporter.importFile(download.getPath());
        GOBookTest.idleUntil(() -> GOBookTest.names(Page_bookcase.bookList).contains("水浒传"));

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
