/*
 * Runs the PDF viewer against a real three-page file built with PDFBox. setUp resets test data,
 * builds the GOBook activity and stores a book record pointing at that file. open() asks
 * ReaderControl to open the book as the shelf does and takes the started-for-result intent from
 * the shadow app. It builds PdfViewerActivity from that intent and idles, so loading and first
 * rendering finish. Tests then reach the state through PdfReaderController and
 * BaseViewerActivity's statics, and restoreSettings resets selectionEnd and the scroll bounds
 * after each test.
 */
package org.lanreren.pdfdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Segment;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.test.TabHostShadow;
import com.jb.test.TestEnv;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanreren.core.BaseViewerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public class PdfViewerActivityTest {
    GOBook app;
    int bookId;
    /**
     * Kept from the last open() so a test can hand the viewer's result back to the app under the
     * same request.
     */
    Intent request;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetData();
        ActivityController<GOBook> controller = Robolectric.buildActivity(GOBook.class);
        new BookDatabase();
        app = controller.setup().get();
        bookId = BookDatabase.insertBook(new BookRecord("three", makePdf(new File(TestEnv.DATA_DIR, "three.pdf")).getPath(), 4, "T"));
    }

    /** Three pages, each with a title and a dark box; an outline "One" (page 1) and "Three" (page 3). */
    static File makePdf(File file) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // A 400x300 point rectangle at (100, 300), filled in the default black; it is
                    // the dark area hasDarkPixels looks for.
                    cs.addRect(100, 300, 400, 300);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(100, 700);
                    cs.showText("Page " + (i + 1));
                    cs.endText();
                }
                // The middle page gets no outline entry, so the outline points at page indexes 0
                // ("One") and 2 ("Three").
                if (i != 1) {
                    PDOutlineItem item = new PDOutlineItem();
                    item.setTitle(i == 0 ? "One" : "Three");
                    PDPageFitDestination dest = new PDPageFitDestination();
                    dest.setPage(page);
                    item.setDestination(dest);
                    outline.addLast(item);
                }
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            // Saved inside the try, before the document is closed.
            doc.save(file);
        }
        return file;
    }

    /** Opens the book as the shelf does: ReaderControl starts the viewer for a result. */
    ActivityController<PdfViewerActivity> open(int id) {
        BookRecord book = BookDatabase.findBookById(id);
        // Passes the stored record's own fields, so reopening uses whatever progress the viewer
        // saved last time.
        ReaderControl.getInstance().openBookAt(book.id, book.localPath, book.fileType, book.width, book.height, book.version);
        request = shadowOf(app).getNextStartedActivityForResult().intent;
        ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class, request).setup();
        // Without this idle the viewer's posted loading and rendering would not have run when the
        // test reads page state.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /**
     * Samples every 4th pixel in both directions and tests the lowest byte of the ARGB value
     * (blue) against 64. Black 0xFF000000 gives 0 and passes, while white 0xFFFFFFFF gives 255 and
     * does not, so only the filled box can return true.
     */
    static boolean hasDarkPixels(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if ((bitmap.getPixel(x, y) & 0xff) < 64) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void restoreSettings() {
        Settings2.selectionEnd = 0;
        Settings2.minScroll = Settings2.maxScroll = 128;
    }

    @Test
    public void opensAtTheSavedPageInNightBrightnessRendersItAndPagesOnWithATap() {
        // The test expects the viewer to open at page index 1 after this saved progress.
        BookDatabase.updateBookProgress(bookId, "", 1, 0, 0.66f, 0);
        // These Settings2 statics are set before opening so the viewer reads them at start. With
        // them, the test expects window brightness 0.2.
        Settings2.selectionStart = 0;
        Settings2.selectionEnd = 1;
        Settings2.minScroll = 204;
        Settings2.maxScroll = 51;
        PdfViewerActivity viewer = open(bookId).get();
        assertEquals(0.2f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(1, PdfReaderController.getInstance().getCurrentPageIndex());
        assertEquals(3, PdfReaderController.getInstance().getPageCount());
        // Page index 1 in the page view's list must already hold a rendered bitmap that shows the
        // dark box.
        Bitmap page = ((org.lanreren.core.Page) BaseViewerActivity.getPageView().getPages().get(1)).bitmap;
        assertTrue(hasDarkPixels(page));

        org.lanreren.core.DocumentView view = BaseViewerActivity.getPageView();
        long t = SystemClock.uptimeMillis();
        // A tap 2 px from the right edge at y 100 is expected to move from page index 1 to 2.
        view.onSingleTapUp(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() - 2, 100, 0));
        assertEquals(2, PdfReaderController.getInstance().getCurrentPageIndex());
        BookRecord saved = BookDatabase.findBookById(bookId);
        // The saved record then holds the page index, 2, in width, and progress 1.0 for the last
        // of three pages.
        assertEquals(2, saved.width);
        assertEquals(1.0f, saved.progress, 0.001f);
    }

    @Test
    public void catalogFromTheOutlineAndBookmarksLeadToTheirPages() {
        open(bookId);
        BaseViewerActivity viewer = BaseViewerActivity.instance;
        // Showing the catalog fills ReaderControl's chapters from the PDF outline.
        viewer.showCatalog();
        assertEquals(Arrays.asList("One", "Three"), ReaderControl.getInstance().getChapters());
        // Chapter 1 is "Three", whose destination is page index 2.
        ReaderControl.getInstance().seekPage(1);
        assertEquals(2, PdfReaderController.getInstance().getCurrentPageIndex());

        PdfReaderController.getInstance().addBookmark(2);
        assertTrue(PdfReaderController.getInstance().isBookmarked(2));
        viewer.showBookmarks();
        Segment mark = (Segment) ReaderControl.getInstance().getBookmarks().items.get(0);
        // Moves away first, so the seek below must really return to page 2.
        viewer.goToPage(0);
        // Seeking with the bookmark's stored chapter, character and segment ids leads back to its
        // page.
        ReaderControl.getInstance().seekChapter(mark.chapterId, mark.charIndex, mark.segmentId);
        assertEquals(2, PdfReaderController.getInstance().getCurrentPageIndex());
        PdfReaderController.getInstance().removeBookmark(2);
        assertFalse(PdfReaderController.getInstance().isBookmarked(2));
    }

    @Test
    public void reopeningRestoresThePageAndTheZoom() {
        ActivityController<PdfViewerActivity> first = open(bookId);
        BaseViewerActivity.instance.goToPage(2);
        BaseViewerActivity.getPageView().setZoom(1.5f);
        BaseViewerActivity.getPageView().commitZoom();
        // The first viewer is fully destroyed and the looper idled, so its page and zoom are saved
        // before the second open.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        open(bookId);
        assertEquals(2, PdfReaderController.getInstance().getCurrentPageIndex());
        assertEquals(1.5f, PdfReaderController.getInstance().getZoom(), 0.001f);
    }

    @Test
    public void anUnreadableFileGivesTheInvalidFormatResult() throws Exception {
        File broken = new File(TestEnv.DATA_DIR, "broken.pdf");
        try (FileWriter w = new FileWriter(broken)) {
            // Plain text, so PDF loading fails when the viewer starts.
            w.write("not a pdf");
        }
        int id = BookDatabase.insertBook(new BookRecord("broken", broken.getPath(), 4, "B"));
        PdfViewerActivity viewer = open(id).get();
        // On the failed load the viewer finishes itself with result code -1.
        assertTrue(viewer.isFinishing());
        assertEquals(-1, shadowOf(viewer).getResultCode());

        // Hands that result back to GOBook under the original request; the app then shows a toast
        // naming the book's title.
        shadowOf(app).receiveResult(request, -1, null);
        assertEquals("Cannot open broken: unsupported file format", ShadowToast.getTextOfLatestToast());
    }
}
