/*
 * Writes FictionBook (FB2) files and checks how BookParser reads them. Sections become chapters,
 * inline markup flattens to plain text, and base64 binaries become both images and the cover. A
 * saved chapter list is reused on reopening. Two more tests feed broken XML to
 * ReaderControl.openBookAt and record every callback call to show that an error is reported. png
 * is also used by EpubBookParserTest for its cover.
 */
package com.jb.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jb.book.layout.ReaderCallback;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Fb2BookParserTest {

    private File dir;

    @Before
    public void setUp() {
        EpubBookParserTest.resetParsers();
        dir = Environment.getExternalStorageDirectory();
    }

    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh TYPE_INT_RGB image has all pixels zero, so only its size matters to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static File write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void opensSectionsTextAndImages() throws Exception {
        // The cover and the in-section image both point at the same binary, pic.png.
        String fb2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">\n"
                + "<description><title-info><book-title>Test Book</book-title>"
                + "<coverpage><image l:href=\"#pic.png\"/></coverpage></title-info></description>\n"
                + "<body>\n<section>\n<title><p>First</p></title>\n<p>Hello <emphasis>world</emphasis> &amp; all.</p>\n"
                + "<image l:href=\"#pic.png\"/>\n</section>\n"
                + "<section>\n<title><p>Second</p></title>\n<p>Goodbye.</p>\n</section>\n</body>\n"
                + "<binary id=\"pic.png\" content-type=\"image/png\">" + Base64.getMimeEncoder().encodeToString(png(40, 30))
                + "</binary>\n</FictionBook>\n";
        File book = write(new File(dir, "tale.fb2"), fb2.getBytes("UTF-8"));
        BookParser parser = ImageCache.getInstance().get(907, 5, book.getPath());
        assertNotNull(parser);
        assertEquals(2, parser.getBookInfo().entries.size());
        assertEquals("First", parser.getChapterTitle(0, 0));
        assertEquals("Second", parser.getChapterTitle(1, 0));

        Marker m = parser.getElement(0, 0);
        // FB2 paragraphs start with two plain spaces, unlike the EPUB parser's indent.
        assertEquals("  First", m.payload);
        m = parser.nextPosition(m);
        // The emphasis tags are dropped and &amp; is decoded, so the paragraph reads as one plain
        // string.
        assertEquals("  Hello world & all.", m.payload);
        m = parser.nextPosition(m);
        assertEquals(4, m.type);
        // The test expects the Span's start to equal the image's 40 px width.
        assertEquals(40, ((Span) m.payload).start);
        // Even with 1 as the width argument, the bitmap keeps its own 40 px.
        Bitmap image = parser.renderPage((Span) m.payload, 1, m.end, m.depth);
        assertEquals(40, image.getWidth());
        m = parser.nextPosition(m);
        // m.end is the chapter index: 1 for the second section.
        assertEquals(1, m.end);
        assertEquals("  Second", m.payload);
        assertEquals("  Goodbye.", parser.nextPosition(m).payload);
        assertTrue(parser.isSelectable(parser.nextPosition(m)));
        assertTrue(parser.isSelected(parser.getElement(0, 0)));
        assertEquals(40, ImageCache.decode(907, 5, book.getPath()).getWidth());
        assertEquals(40, CoverStore.getCover(907).getWidth());
        // Back from the first element of a chapter while another chapter is loaded.
        Marker second = parser.getElement(1, 0);
        parser.getElement(0, 0);
        // Going back from chapter 1's first element, after chapter 0 was loaded last, must land on
        // chapter 0's last element, the image.
        assertEquals(4, parser.previousPosition(second).type);

        // Reopened from its saved chapter list: the changed file is not indexed again.
        ImageCache.getInstance().clear();
        write(book, fb2.replace("First", "Renamed").getBytes("UTF-8"));
        parser = ImageCache.getInstance().get(907, 5, book.getPath());
        // The title still comes from the saved list, while element text is read from the changed
        // file.
        assertEquals("First", parser.getChapterTitle(0, 0));
        assertEquals("  Renamed", parser.getElement(0, 0).payload);
    }

    @Test
    public void malformedFileIsReportedInvalid() throws Exception {
        // The p element is never closed before its section ends.
        assertReportedInvalid("<FictionBook><body><section><p>text</section></body></FictionBook>");
    }

    @Test
    public void cutOffFileIsReportedInvalid() throws Exception {
        // The file stops mid-paragraph, so the XML is incomplete.
        assertReportedInvalid("<FictionBook><body><section><p>Some text");
    }

    private void assertReportedInvalid(String content) throws Exception {
        File book = write(new File(dir, "broken.fb2"), content.getBytes("UTF-8"));
        // Callback calls may arrive from the parser's worker thread, so the list is synchronized.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        ReaderControl control = ReaderControl.getInstance();
        ReaderCallback host = control.callback;
        // Every call is recorded as its method name plus the first argument, for example showError
        // 1, and returns null.
        control.callback = (ReaderCallback) Proxy.newProxyInstance(
                ReaderCallback.class.getClassLoader(), new Class[] { ReaderCallback.class },
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        try {
            control.openBookAt(908, book.getPath(), 5, 0, 0, -1);
            // Polls for up to about five seconds, 500 waits of 10 ms, until onDone is recorded.
            for (int i = 0; i < 500 && !calls.contains("onDone"); i++) {
                Thread.sleep(10);
            }
        } finally {
            // The original callback is restored even when waiting fails, so later tests still get
            // a working ReaderControl.
            control.callback = host;
        }
        // error 1: the file exists but is no valid book
        assertTrue(calls.toString(), calls.contains("showError 1"));
    }
}
