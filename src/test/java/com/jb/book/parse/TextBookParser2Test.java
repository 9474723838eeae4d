/*
 * Checks that TextBookParser2 opens plain-text books: it detects the encoding, lists the chapters
 * a KeywordSearcher heading scan finds, and maps offsets to chapter text and titles. It also
 * checks that a book reopens from the state that scan saved. Each test writes a book to external
 * storage, opens it with ImageCache type 2 under its own id, then queries Markers.
 */
package com.jb.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.book.parse.model.Marker;
import com.jb.book.parse.text.KeywordSearcher;
import com.jb.test.TestEnv;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextBookParser2Test {

    /**
     * The tests expect exactly two entries, so the preface line above the two headings is not
     * counted as a chapter.
     */
    private static final String TEXT = "前言，这是一本关于山川河流的书。\n"
            + "第一章 开始\n很久以前，山里住着一位老人。\n"
            + "第二章 结束\n后来，老人走出了大山。\n";

    private File dir;

    @Before
    public void setUp() {
        TestEnv.resetData();
        dir = Environment.getExternalStorageDirectory();
    }

    /**
     * Truncates and rewrites the whole file, so the same helper both creates a book and replaces
     * its contents.
     */
    private static File write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Opens the book as the reader does and runs the heading scan that StartThread starts. */
    private static TextBookParser2 open(int id, File book) throws Exception {
        // The cast holds because type 2 yields a TextBookParser2 here; the id also keys the book's
        // saved state.
        TextBookParser2 parser = (TextBookParser2) ImageCache.getInstance().get(id, 2, book.getPath());
        // The parser is the listener, so each heading found becomes one of its chapter entries;
        // the scan starts at the parser's read offset.
        new KeywordSearcher(RuntimeEnvironment.getApplication(), parser)
                .search(book.getPath(), parser.getEncoding(), parser.getReadOffset(), id, parser);
        // the scan has ended once its result is in the book's cache file
        TextBookParser2 saved = new TextBookParser2(id, book.getPath());
        // Polls up to 500 times 10 ms, about 5 seconds; load() is tried first, so isFinished is
        // read only from loaded state, and the assertion below, not the loop, fails the test.
        for (int i = 0; i < 500 && !(saved.load() && saved.isFinished()); i++) {
            Thread.sleep(10);
        }
        assertTrue(parser.isFinished());
        return parser;
    }

    @Test
    public void opensGbkBookWithChapters() throws Exception {
        File book = write(new File(dir, "gbk.txt"), TEXT.getBytes("GBK"));
        TextBookParser2 parser = open(901, book);
        assertEquals(2, parser.getBookInfo().entries.size());
        Marker m = parser.getPositionAt(0f);
        assertEquals(TEXT, m.payload);
        assertTrue(parser.isSelected(m) && parser.isSelectable(m));
        // A chapter opens with row on its heading.
        int second = TEXT.indexOf("第二章");
        // row is the index in the payload where chapter 1 starts, here the position of the second
        // heading.
        m = parser.getElement(1, 0);
        assertEquals(TEXT.substring(second), ((String) m.payload).substring(m.row));
        // An offset in the first body line gives the heading above it; the offset of the second
        // heading gives that heading, newline included.
        assertEquals("第一章 开始\n", parser.getChapterTitle(0, TEXT.indexOf("很久")));
        assertEquals("第二章 结束\n", parser.getChapterTitle(0, second));
    }

    @Test
    public void opensUtf8BookWithAsciiHeadAndReusesItsCache() throws Exception {
        String text = "Plain ASCII preface that runs for well over one hundred bytes before any other "
                + "character comes along.\n" + TEXT;
        File book = write(new File(dir, "utf8.txt"), text.getBytes("UTF-8"));
        TextBookParser2 parser = open(902, book);
        assertEquals("utf-8", parser.getEncoding());
        assertEquals(text, parser.getPositionAt(0f).payload);
        assertEquals(2, parser.getBookInfo().entries.size());

        // Reopened from its saved cache: the changed file is not scanned again.
        ImageCache.getInstance().clear();
        write(book, "no chapters here\n".getBytes("UTF-8"));
        TextBookParser2 again = (TextBookParser2) ImageCache.getInstance().get(902, 2, book.getPath());
        assertTrue(again != parser && again.isFinished());
        assertEquals("utf-8", again.getEncoding());
        // Two entries and utf-8 after the rewrite show both came from the saved state, not from
        // the new file.
        assertEquals(2, again.getBookInfo().entries.size());
    }

    @Test
    public void opensInsideLineLongerThanHalfWindow() throws Exception {
        // Characters 1001 to 7000 are 'b', so offset 6000 falls 4999 characters into that line.
        String text = "a".repeat(1000) + "\n" + "b".repeat(6000) + "\nend\n";
        File book = write(new File(dir, "long.txt"), text.getBytes("UTF-8"));
        // Built directly, with no ImageCache and no heading scan; hasContent's result is ignored.
        TextBookParser2 parser = new TextBookParser2(903, book.getPath());
        parser.hasContent();
        Marker m = parser.loadPosition(-1, 6000);
        assertEquals(text.substring(6000), ((String) m.payload).substring(m.row));
    }
}
