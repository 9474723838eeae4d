/*
 * Writes byte samples to temporary files and checks the charset name
 * EncodingDetector.detectCharset returns for each: byte order marks, unmarked UTF-8, GBK, Big5,
 * plain ASCII and a two-byte file.
 */
package com.jb.book.parse.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodingDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call uses a new file in the folder, which the rule removes after the test.
     */
    private String detect(byte[] data) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return EncodingDetector.detectCharset(file.getPath());
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void detectsEachBranch() throws Exception {
        String chinese = "很久以前山里住着一位老人他每天上山砍柴";
        assertEquals("utf-16le", detect(concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, "ab".getBytes("UTF-16LE"))));
        assertEquals("utf-16be", detect(concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, "ab".getBytes("UTF-16BE"))));
        assertEquals("utf-8", detect(concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "ab".getBytes("UTF-8"))));
        // more than the 512 bytes read, the last character cut
        assertEquals("utf-8", detect(chinese.repeat(10).getBytes("UTF-8")));
        // The GBK bytes come back as "GB2312", not under the encoder's name.
        assertEquals("GB2312", detect(chinese.getBytes("GBK")));
        // GBK whose lead bytes can pass for UTF-8 lead bytes
        assertEquals("GB2312", detect("中医药\n".repeat(60).getBytes("GBK")));
        assertEquals("Big5", detect("很久以前，山裡住著一位老人。".getBytes("Big5")));
        // Pure ASCII gives "GBK", while a two-byte file gives null.
        assertEquals("GBK", detect("plain ascii".getBytes("US-ASCII")));
        assertNull(detect(new byte[] { 'a', 'b' }));
    }
}
