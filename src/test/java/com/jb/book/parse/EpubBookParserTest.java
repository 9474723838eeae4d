/*
 * Builds small EPUB files in external storage and checks what BookParser makes of them: contents,
 * element order, chapter titles, image rendering and the cover. Parsers come from
 * ImageCache.getInstance().get. Elements are walked with getElement and nextPosition, and each
 * Marker carries its text in payload, or a Span for type 4.
 */
package com.jb.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Metrics;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.bridge.ReaderBridge;
import com.jb.test.TestEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpubBookParserTest {

    private File dir;

    /** Set-up shared by the parser tests: empty data, a 480x800 screen, the covers folder, the app's callback. */
    static void resetParsers() {
        TestEnv.resetData();
        Metrics.defaultWidth = 480;
        Metrics.defaultHeight = 800;
        new File(AppStorage.getAppDir(), "covers").mkdirs();
        // Parsers report through ReaderControl's callback, so one is installed before any book
        // opens. Fb2BookParserTest swaps it for a recording proxy in its failure checks.
        ReaderControl.getInstance().callback = new ReaderBridge();
    }

    @Before
    public void setUp() {
        resetParsers();
        // Test books go into Robolectric's external storage folder.
        dir = Environment.getExternalStorageDirectory();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static String chapter(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** Writes a two-chapter EPUB whose cover is a black 60x90 image. */
    public static File writeStory(File book) throws Exception {
        // The cover image also sits in the first chapter after its text, so that chapter holds an
        // image element.
        return writeStory(book, "<p>First words.</p><p><img src=\"images/cover.png\"/></p>");
    }

    public static File writeStory(File book, String firstBody) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        // The mimetype entry comes first, as the EPUB container format requires.
        put(zip, "mimetype", "application/epub+zip".getBytes("UTF-8"));
        put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>").getBytes("UTF-8"));
        // Two chapters in spine order, with the manifest item whose id is cover named as the cover
        // by the cover meta.
        put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>Story</dc:title><meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>")
                .getBytes("UTF-8"));
        // The second navPoint targets ch2 with a #top fragment; the test still expects its label,
        // Ending, as chapter 2's title.
        put(zip, "OEBPS/toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                + "version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Opening</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Ending</text></navLabel><content src=\"ch2.xhtml#top\"/></navPoint>"
                + "</navMap></ncx>").getBytes("UTF-8"));
        put(zip, "OEBPS/ch1.xhtml", chapter("One", firstBody).getBytes("UTF-8"));
        put(zip, "OEBPS/ch2.xhtml", chapter("Two", "<p>Last words.</p>").getBytes("UTF-8"));
        put(zip, "OEBPS/images/cover.png", Fb2BookParserTest.png(60, 90));
        // close writes the zip's central directory; without it the archive cannot be read.
        zip.close();
        return book;
    }

    @Test
    public void opensChaptersImagesAndCover() throws Exception {
        File book = writeStory(new File(dir, "story.epub"));
        BookParser parser = ImageCache.getInstance().get(903, 1, book.getPath());
        assertNotNull(parser);
        // The contents list comes from the NCX labels, not the h1 headings in the chapters.
        assertEquals("[Opening, Ending]", parser.getBookInfo().entries.toString());
        Marker m = parser.getElement(0, 0);
        // Every paragraph, headings included, begins with the parser's two-character indent.
        assertEquals("　　One", m.payload);
        m = parser.nextPosition(m);
        assertEquals("　　First words.", m.payload);
        m = parser.nextPosition(m);
        assertEquals(4, m.type);
        // The Span is rendered with a 480 px width argument, yet comes back at the image's own 60
        // px.
        Bitmap image = parser.renderPage((Span) m.payload, 480, m.end, m.depth);
        assertEquals(60, image.getWidth());
        m = parser.nextPosition(m);
        // After the image the walk crosses into chapter 2, and m.end is the chapter index used for
        // the title.
        assertEquals("Ending", parser.getChapterTitle(m.end, 0));
        assertEquals("　　Two", m.payload);
        assertTrue(parser.isSelectable(parser.nextPosition(m)));

        // Both decode and CoverStore give back the 60 px cover by book id once the parser has
        // opened the book.
        assertEquals(60, ImageCache.decode(903, 1, book.getPath()).getWidth());
        assertEquals(60, CoverStore.getCover(903).getWidth());
    }

    @Test
    public void keepsTextAroundInlineImageInOrder() throws Exception {
        File book = writeStory(new File(dir, "inline.epub"), "<p>Before <img src=\"images/cover.png\"/> after.</p>");
        BookParser parser = ImageCache.getInstance().get(905, 1, book.getPath());
        // Element 0 is the heading. The paragraph is split around the image into elements 1 to 3,
        // and the text after the image carries a different prefix from a paragraph start.
        assertEquals("　　Before ", parser.getElement(0, 1).payload);
        assertEquals(4, parser.getElement(0, 2).type);
        assertEquals("　 after.", parser.getElement(0, 3).payload);
    }
}
