/*
 * Checks the search page's title filter and its cover loading. Each test seeds the shelf fixture
 * with books and sends message 36 to build the page. It then idles and reads BookListView.books,
 * the shared list that the page fills. setUp resets the library so every test starts from only the
 * books it names.
 */
package com.jb.ui.page.searchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.GOBook;
import com.jb.ui.page.bookManager.BookListView;
import com.jb.ui.page.bookcase.ShelfFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Page_SearchTest {

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
    }

    /**
     * Keeps only entries of type 0, read as BookRecord, and returns their paths sorted, so the
     * assertions don't depend on list order.
     */
    private static List<String> listed() {
        List<String> names = new ArrayList<String>();
        for (ListItem item : BookListView.books) {
            if (item.type == 0) {
                names.add(((BookRecord) item).path);
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void typingFiltersTheLocalBooksByTitle() {
        ShelfFixture.start("Alpha", "Beta", "Alfa");
        // message 36 builds the search page
        GOBook.mainScreen.sendMessageId(36);
        ShelfFixture.idle();
        Page_Search page = GOBook.mainScreen.searchPage;
        assertEquals(Arrays.asList("Alfa", "Alpha", "Beta"), listed());

        // No idle follows, so the filter must run inside setText itself: "Al" keeps Alfa and
        // Alpha, drops Beta, and the list's adapter shows the same 2.
        page.input.setText("Al");
        assertEquals(Arrays.asList("Alfa", "Alpha"), listed());
        assertEquals(2, page.bookList.getAdapter().getCount());

        // Clearing the text brings back all three books.
        page.input.setText("");
        assertEquals(3, listed().size());
    }

    /** The last book row on the screen gets its saved cover, as the others do. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLastBookOnTheScreenGetsItsCover() throws Exception {
        // start returns the new book ids, and the first id names the cover file <id>.cover under
        // the app directory's covers folder.
        int id = ShelfFixture.start("Alpha")[0];
        java.io.File covers = new java.io.File(com.jb.book.config.AppStorage.getAppDir(), "covers");
        covers.mkdirs();
        // The 4x4 PNG is written before the page is built, so the cover is already on disk when
        // the rows load.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(covers, id + ".cover"))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        GOBook.mainScreen.sendMessageId(36);
        ShelfFixture.idle();
        BookRecord book = (BookRecord) BookListView.books.get(BookListView.books.size() - 1);
        // The cover arrives asynchronously: the loop polls up to 100 times, 20 ms apart (about 2
        // s), idling each time so posted results run. It stops as soon as the cover is set.
        for (int i = 0; i < 100 && book.cover == null; i++) {
            Thread.sleep(20);
            ShelfFixture.idle();
        }
        assertNotNull(book.cover);
    }
}
