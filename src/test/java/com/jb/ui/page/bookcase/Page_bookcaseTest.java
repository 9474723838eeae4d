/*
 * Tests the shelf grid: books spread over pages of nine, the page bar that turns pages, a tap on
 * an empty shelf and on a book, an EPUB cover shown once it is loaded, and renaming from the item
 * menu. Each test resets the data and builds the shelf with ShelfFixture.start. The touch helper
 * sends one DOWN or UP event whose down time equals its event time, and recycles the event after
 * dispatching it.
 */
package com.jb.ui.page.bookcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.EpubBookParserTest;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Page_bookcaseTest {

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
    }

    private static void touch(android.view.View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<String> names(com.jb.ui.page.bookcase.cover.BookcaseView page) {
        List<String> names = new ArrayList<String>();
        // Each item's path field holds the book's name here.
        for (ListItem item : page.books) {
            names.add(((BookRecord) item).path);
        }
        return names;
    }

    @Test
    public void libraryShowsOnShelfPagesOfNineAndTheScrubberTurnsThem() {
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            names[i] = "Book" + i;
        }
        ShelfFixture.start(names);
        SlideLayout slides = ShelfFixture.grid().slideLayout;
        // Ten books at nine per page give two pages: nine books on the first and one on the
        // second.
        assertEquals(2, slides.getChildCount());
        List<String> shown = names((com.jb.ui.page.bookcase.cover.BookcaseView) slides.getChildAt(0));
        // The names from both pages are joined, so every book can be found on some page whatever
        // the order.
        shown.addAll(names((com.jb.ui.page.bookcase.cover.BookcaseView) slides.getChildAt(1)));
        assertEquals(9, ((com.jb.ui.page.bookcase.cover.BookcaseView) slides.getChildAt(0)).books.length);
        for (int i = 0; i < 10; i++) {
            assertTrue(shown.contains("Book" + i));
        }
        // a touch at the right end of the page bar shows the last page
        PageNumberView bar = ShelfFixture.grid().pageNumView;
        // x = width − 1 is the bar's last pixel, which must map to the last page. A DOWN and an UP
        // at the same spot make a tap.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2);
        assertEquals(1, slides.getCurrentPage());
        // The last page holds the tenth book alone.
        assertEquals(1, slides.getCurrentView().books.length);
    }

    /** After the shelf was turned to its last page, a touch at the start of the page bar turns it back. */
    @Test
    public void theScrubberTurnsBackAfterTheShelfWasTurned() {
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            names[i] = "Book" + i;
        }
        ShelfFixture.start(names);
        SlideLayout slides = ShelfFixture.grid().slideLayout;
        slides.setCurrentPage(1); // as a swipe to the last page does
        PageNumberView bar = ShelfFixture.grid().pageNumView;
        // x = 0 is the bar's first pixel, so the tap must bring back page 0 even though the bar
        // itself was never touched.
        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2);
        assertEquals(0, slides.getCurrentPage());
    }

    @Test
    public void tapOnAnEmptyShelfOpensTheFileBrowser() {
        ShelfFixture.start();
        GOBook app = GOBook.instance;
        com.jb.ui.page.bookcase.cover.BookcaseView page = ShelfFixture.grid().slideLayout.getCurrentView();
        // start with no names leaves the library empty.
        assertFalse(page.hasBooks);
        float x = page.getWidth() / 2f, y = page.getHeight() / 4f;
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
        // The tap must start DirBrowser; Robolectric records the started intent instead of
        // launching the activity.
        assertEquals(DirBrowser.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnABookOpensItForReading() throws InterruptedException {
        ShelfFixture.start("Story");
        com.jb.ui.page.bookcase.cover.BookcaseView page = ShelfFixture.grid().slideLayout.getCurrentView();
        // slot 0 is the top-left cell of the 3x3 grid
        float x = page.getWidth() / 6f, y = page.getHeight() / 6f;
        // The centre of the top-left cell is at one sixth of each side; for example, a 300-wide
        // page gives x = 50, the middle of the first 100-pixel column.
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
        // Waits up to 100 × 50 ms for history type 6 while the book opens.
        for (int i = 0; i < 100 && HistoryManager.getInstance().current().getType() != 6; i++) {
            Thread.sleep(50);
            ShelfFixture.idle();
        }
        assertEquals(6, HistoryManager.getInstance().current().getType());
        // The reader's title must be the record's name, Story.
        assertEquals("Story", ReaderControl.getInstance().getBookTitle());
    }

    /** The shelf queues an EPUB's cover when drawing it and shows it once the cover worker has loaded it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEpubShowsItsOwnCoverOnTheShelf() throws Exception {
        ShelfFixture.start();
        // The EPUB file is built by EpubBookParserTest.writeStory.
        File epub = EpubBookParserTest.writeStory(new File(TestEnv.DATA_DIR, "Story.epub"));
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        list.add(new BookRecord("Story", epub.getPath(), 1, "S"));
        BookDatabase.insertBooks(list);
        // The book is inserted after start, so message 33 must rebuild the shelf before the book
        // appears.
        GOBook.mainScreen.sendMessageId(33);
        ShelfFixture.idle();
        com.jb.ui.page.bookcase.cover.BookcaseView page = ShelfFixture.grid().slideLayout.getCurrentView();
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap's pixels are not 0xFF000000, so the loop always draws at least once. Each
        // pass redraws into the same bitmap until the centre of slot 0 has that colour or 100
        // passes have run.
        for (int i = 0; i < 100 && shot.getPixel(page.getWidth() / 6, page.getHeight() / 6) != 0xFF000000; i++) {
            Thread.sleep(50);
            ShelfFixture.idle();
            page.draw(new Canvas(shot));
        }
        assertEquals(0xFF000000, shot.getPixel(page.getWidth() / 6, page.getHeight() / 6));
    }

    @Test
    public void renameFromTheShelfChangesDatabaseAndShelf() {
        int id = ShelfFixture.start("Old name")[0];
        // Opens the item menu for slot 0, the only book; the latest dialog is its name input.
        GOBook.showItemMenu(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.any_input)).setText("New name");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfFixture.idle();
        assertEquals("New name", BookDatabase.getBookName(id));
        // Slot 0 of the current shelf page must show the new name as well.
        assertEquals("New name", ((BookRecord) ShelfFixture.grid().slideLayout.getCurrentView().books[0]).path);
    }
}
