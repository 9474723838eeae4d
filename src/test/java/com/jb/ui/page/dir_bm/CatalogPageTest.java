/*
 * Checks that the catalog lists a text book's chapters and that tapping one moves the reader
 * there. A four-chapter file replaces Story's text and the current view is refreshed. waitForPage
 * then polls until the reader is at page 0, message 34 opens the catalog, and a tap on row 2 must
 * reach page 2. The RealTabHost shadows are configured for this class.
 */
package com.jb.ui.page.dir_bm;

import static org.junit.Assert.assertEquals;

import com.jb.book.layout.ReaderControl;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.ShelfFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CatalogPageTest {

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
    }

    /** The book opens on a worker thread: waits up to 5 s for the reader to reach the page. */
    private static void waitForPage(int page) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShelfFixture.idle();
            // Both checks are needed, because type 6 alone can still be on the earlier page.
            if (HistoryManager.getInstance().current().getType() == 6 && ReaderControl.getInstance().getPageIndex() == page) {
                return;
            }
            // After 100 tries, 5 s in all, the method returns without failing; the assertions
            // after each call report the failure.
            Thread.sleep(50);
        }
    }

    @Test
    public void tappingAChapterInTheCatalogGoesThere() throws Exception {
        ShelfFixture.start("Story");
        StringBuilder text = new StringBuilder();
        // Four chapter headings, each followed by 40 lines, give the catalog its four rows.
        for (int c = 1; c <= 4; c++) {
            text.append("Chapter ").append(c).append("\n");
            for (int l = 0; l < 40; l++) {
                text.append("Line ").append(l).append(" of part ").append(c).append(" with some words in it.\n");
            }
        }
        // Overwrites the Story.txt that addBook wrote, so the chapters only exist after the
        // refresh below.
        try (FileWriter w = new FileWriter(new File(TestEnv.DATA_DIR, "Story.txt"))) {
            w.write(text.toString());
        }
        GOBook.refreshCurrentView(0);
        waitForPage(0);
        assertEquals(0, ReaderControl.getInstance().getPageIndex());

        // the reading menu's contents button sends message 34
        GOBook.mainScreen.sendMessageId(34);
        ShelfFixture.idle();
        // Message 34 must lead to history type 5.
        assertEquals(5, HistoryManager.getInstance().current().getType());
        MListAdapter list = (MListAdapter) HistoryManager.getInstance().current().view.findViewById(R.id.catalogList);
        assertEquals(4, list.getAdapter().getCount());

        // Row 2, the third chapter, is expected to open at page index 2.
        list.performItemClick(null, 2, 2);
        waitForPage(2);
        assertEquals(6, HistoryManager.getInstance().current().getType());
        assertEquals(2, ReaderControl.getInstance().getPageIndex());
    }
}
