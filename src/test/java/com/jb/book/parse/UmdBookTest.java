/*
 * Assembles a small .umd book byte by byte in one buffer: a leading 32-bit value, '#' records and
 * '$' blocks holding chapter offsets, chapter titles, deflated UTF-16LE text and a PNG cover. The
 * test writes it to external storage and opens it with ImageCache type 3. It then checks chapters,
 * text, titles and cover, and reopens the book after zeroing its first bytes.
 */
package com.jb.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.book.parse.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmdBookTest {

    /**
     * Every helper appends here, so the file layout is exactly the order of the calls below.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        EpubBookParserTest.resetParsers();
    }

    /**
     * Little-endian: write(int) keeps only the low 8 bits, so 0x1234 gives 0x34, 0x12, 0, 0.
     */
    private void i32(int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /** A '#' record: tag, flag, length, data. */
    private void record(int tag, byte[] data) {
        out.write('#');
        out.write(tag);
        out.write(tag >> 8);
        out.write(0);
        // The length counts the '#', two tag bytes, the flag and the length byte itself; it is one
        // byte, so data must stay under 251 bytes.
        out.write(data.length + 5);
        out.write(data, 0, data.length);
    }

    private void recordInt(int tag, int value) {
        record(tag, new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
    }

    /** A '$' block: id, length, data. */
    private void block(int id, byte[] data) {
        out.write('$');
        i32(id);
        // The 9 covers the '$' and the two 4-byte ints.
        i32(data.length + 9);
        out.write(data, 0, data.length);
    }

    @Test
    public void opensTextChaptersAndCover() throws Exception {
        // Paragraph separators end each line; the parser is expected to turn them into '\n'. first
        // is 27 characters, so chapter two starts at byte 54.
        String first = "Chapter One\u2029Hello, мир! 你好\u2029";
        String text = first + "Chapter Two\u2029The end.\u2029";
        byte[] utf16 = text.getBytes("UTF-16LE");
        i32(0xDE9A9B89);
        record(0x01, new byte[] { 1, 0, 0 });
        record(0x02, "Tale".getBytes("UTF-16LE"));
        recordInt(0x0B, utf16.length);
        // Each recordInt below carries the id of the '$' block that follows it; block 100 holds
        // byte offsets 0 and 54 into the UTF-16 text.
        recordInt(0x83, 100);
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        for (int v : new int[] { 0, first.length() * 2 }) {
            // Only the low two bytes are written, so each offset must be below 65536.
            offsets.write(new byte[] { (byte) v, (byte) (v >> 8), 0, 0 });
        }
        block(100, offsets.toByteArray());
        recordInt(0x84, 101);
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String t : new String[] { "One", "Two" }) {
            // Each title is one length byte, counting two bytes per character, followed by its
            // UTF-16LE bytes.
            titles.write(t.length() * 2);
            titles.write(t.getBytes("UTF-16LE"));
        }
        block(101, titles.toByteArray());
        Deflater deflater = new Deflater();
        deflater.setInput(utf16);
        deflater.finish();
        byte[] packed = new byte[4096];
        // A single deflate call into 4096 bytes is enough here because the input is this short
        // text; n is the packed size.
        int n = deflater.deflate(packed);
        block(102, java.util.Arrays.copyOf(packed, n));
        recordInt(0x81, 103);
        // Block 103 lists the id of the text block, 102, as a 4-byte value.
        block(103, new byte[] { 102, 0, 0, 0 });
        record(0x82, new byte[] { 1, 104, 0, 0, 0 });
        block(104, Fb2BookParserTest.png(30, 45));
        // out.size() is taken before this record's 5 header bytes and 4 data bytes, so the value
        // stored equals the final file length.
        recordInt(0x0C, out.size() + 9);
        File book = new File(Environment.getExternalStorageDirectory(), "tale.umd");
        FileOutputStream file = new FileOutputStream(book);
        file.write(out.toByteArray());
        file.close();

        BookParser parser = ImageCache.getInstance().get(904, 3, book.getPath());
        assertEquals("[One, Two]", parser.getBookInfo().entries.toString());
        Marker m = parser.getElement(0, 0);
        assertEquals(text.replace('\u2029', '\n'), m.payload);
        m = parser.getElement(1, 0);
        assertEquals("Chapter Two\nThe end.\n", ((String) m.payload).substring(m.row));
        // The title comes from the title block, not from the heading line in the text.
        assertEquals("Two", parser.getChapterTitle(0, m.row));
        assertTrue(parser.isSelected(m) && parser.isSelectable(m));
        assertEquals(30, ImageCache.decode(904, 3, book.getPath()).getWidth());
        assertEquals(30, CoverStore.getCover(904).getWidth());

        // Reopened from its saved state: the header is not read again.
        ImageCache.getInstance().clear();
        RandomAccessFile raf = new RandomAccessFile(book, "rw");
        // Zeroes the first 4 bytes, so the file no longer starts with the value written first; the
        // same text must still come back.
        raf.write(new byte[4]);
        raf.close();
        parser = ImageCache.getInstance().get(904, 3, book.getPath());
        assertNotNull(parser);
        assertEquals(text.replace('\u2029', '\n'), parser.getElement(0, 0).payload);
    }
}
