/*
 * Guesses a text file's character set from its first 512 bytes. detectCharset checks byte-order
 * marks, then tries isUtf8, isGb2312 and isBig5 in that order, taking the first that accepts and
 * falling back to GBK. isUtf8 and matchesUtf8Lead share the static cursor bytePos: isUtf8 resets
 * it, matchesUtf8Lead moves it over a sequence's continuation bytes, and isUtf8 steps past the
 * last one. A file that cannot be read, or that yields fewer than three bytes, gives null.
 */
package com.jb.book.parse.text;

import java.io.FileInputStream;

public final class EncodingDetector
{
    /**
     * Cursor shared by isUtf8 and matchesUtf8Lead; isUtf8 sets it to 0 before each scan.
     */
    private static int bytePos = 0;

    public static String detectCharset(String path)
    {
        String encoding = null;
        try (FileInputStream fis = new FileInputStream(path))
        {
            // When the file is shorter than 512 bytes the unread slots stay 0, and each check
            // below passes over zero bytes as plain single bytes.
            byte[] bytearray = new byte[512];
            int i = fis.read(bytearray);
            if (i >= 3)
            {
                // Bytes are sign-extended, so 0xFF becomes 0xFFFFFFFF and 0xEF becomes 0xFFFFFFEF;
                // the constants below use that form. FF FE means UTF-16LE, FE FF UTF-16BE, and EF
                // BB BF UTF-8.
                int first = bytearray[0];
                int second = bytearray[1];
                int third = bytearray[2];

                if ((first == 0xFFFFFFFF) && (second == 0xFFFFFFFE))
                    encoding = "utf-16le";
                else if ((first == 0xFFFFFFFE) && (second == 0xFFFFFFFF))
                    encoding = "utf-16be";
                else if ((first == 0xFFFFFFEF) && (second == 0xFFFFFFBB) && (third == 0xFFFFFFBF))
                    encoding = "utf-8";
                else if (isUtf8(bytearray))
                    encoding = "utf-8";
                else if (isGb2312(bytearray))
                    encoding = "GB2312";
                else if (isBig5(bytearray))
                    encoding = "Big5";
                else
                    encoding = "GBK";

            }
        } catch (Exception e)
        {
            e.printStackTrace();
            encoding = null;
        }

        return encoding;
    }

    // Checks a multi-byte UTF-8 sequence starting at bytePos and moves bytePos past it.
    private static boolean matchesUtf8Lead(int followCount, String prefix,
                        byte[] bytes)
    {
        // Counts followCount continuation bytes after the lead byte. For E4 B8 AD with "1110", B8
        // and AD are counted, and bytePos ends at 2, on the last byte of the sequence.
        int i = 0;
        while (i < followCount)
        {
            // isUtf8 calls this only while bytePos is at most length-7, and followCount is at most
            // 6, so the last index read is at most length-1.
            bytePos = (1 + bytePos);
            // toBinaryString gives 32 digits for a negative byte and at most 8 for 0x00..0x7F, so
            // a short string means an ASCII byte inside the sequence, which fails it.
            String s = Integer.toBinaryString(bytes[bytePos]);
            if (s.length() <= 8)
                return false;

            s = s.substring(s.length() - 8);
            if (!s.startsWith(prefix))
            {
                if (!s.startsWith("10"))
                    return false;
                i++;
            }
            else
                return false;
        }

        return true;
    }

    /**
     * A lead byte B0..F7 followed by A0..FE scores good, and any other lead above B0 scores bad;
     * the byte after each lead that reaches scoring is consumed as its pair. The sample passes
     * only when more than 10 pairs scored and more than 95 percent were good: 19 of 20 gives 95
     * and fails, while 20 of 20 passes.
     */
    private static boolean isGb2312(byte[] bytes)
    {
        boolean result = false;
        int bad = 0;
        int good = 0;
        int length = bytes.length;
        for (int m = 0; m < length; m++)
        {
            // For a negative byte toHexString gives eight digits ending in the byte's own two. One
            // digit means 0x00..0x0F, which is skipped, and the high-bit test skips the rest of
            // ASCII as well as a final byte with no pair.
            String hex = Integer.toHexString(bytes[m]);
            if (hex.length() < 2)
                continue;

            int high = Integer.parseInt(hex.substring(hex.length() - 2, hex.length()), 16);
            if (((high >> 7) == 0) || (m >= length - 1))
                continue;

            if ((high >= 176) && (high <= 247))
            {
                String nextHex = Integer.toHexString(bytes[m + 1]);
                if (nextHex.length() < 2)
                    continue;
                int low = Integer.parseInt(nextHex.substring(nextHex.length() - 2, nextHex.length()), 16);
                if ((low >= 160) && (low <= 254))
                {
                    good++;
                    m++;
                    continue;
                }
            }
            if (high > 176)
                bad++;
            m++;
        }

        int total = bad + good;
        if (total > 10)
            good = good * 100 / total;
        else
            good = 0;

        if (good > 95)
            result = true;
        return result;
    }

    /**
     * Scores like isGb2312 but with Big5 ranges: lead 81..FE, trail 40..7E or A1..FE. It runs only
     * after GB2312 was rejected, so a sample that would pass both is reported as GB2312.
     */
    private static boolean isBig5(byte[] bytes)
    {
        boolean result = false;

        int bad = 0;
        int good = 0;
        int length = bytes.length;
        for (int m = 0; m < length; m++)
        {
            String hex = Integer.toHexString(bytes[m]);
            if (hex.length() < 2)
                continue;

            int high = Integer.parseInt(hex.substring(hex.length() - 2, hex.length()), 16);
            if (((high >> 7) == 0) || (m >= length - 1))
                continue;

            if ((high >= 129) && (high <= 254))
            {
                String nextHex = Integer.toHexString(bytes[m + 1]);
                if (nextHex.length() < 2)
                    continue;

                int low = Integer.parseInt(nextHex.substring(nextHex.length() - 2, nextHex.length()), 16);

                if (((low >= 64) && (low <= 126)) || ((low >= 161) && (low <= 254)))
                {
                    good++;
                    m++;
                    continue;
                }
            }
            if (high >= 129)
                bad++;
            m++;
        }

        int total = bad + good;
        if (total > 10)
            good = good * 100 / total;
        else
            good = 0;

        if (good > 95)
            result = true;
        return result;
    }

    private static boolean isUtf8(byte[] bytes)
    {
        int continuationCount = 0;
        boolean noMultiByte = true;
        bytePos = 0;

        // Every byte read is checked, except the last few, which may hold a cut sequence; stray
        // continuation bytes are only counted. Returns true only if some multi-byte sequence
        // passed and none failed.
        while (bytePos < bytes.length - 6)
        {
            String s = Integer.toBinaryString(bytes[bytePos]);
            if (s.length() > 8)
            {
                s = s.substring(s.length() - 8);
                if (s.startsWith("10"))
                {
                    // The count is never reset, so 100 stray continuation bytes anywhere in range
                    // reject the sample.
                    if (++continuationCount >= 100)
                        return false;
                }
                else if (s.startsWith("1110"))
                {
                    // A passing check leaves bytePos on the sequence's last byte, so the step at
                    // the loop's end lands on the next lead. The prefixes differ within their own
                    // length, so at most one branch matches a byte.
                    if (!matchesUtf8Lead(2, "1110", bytes))
                        return false;
                }
                else if (s.startsWith("110"))
                {
                    if (!matchesUtf8Lead(1, "110", bytes))
                        return false;
                }
                else if (s.startsWith("11110"))
                {
                    if (!matchesUtf8Lead(3, "11110", bytes))
                        return false;
                }
                else if (s.startsWith("111110"))
                {
                    if (!matchesUtf8Lead(4, "111110", bytes))
                        return false;
                }
                else if (s.startsWith("1111110"))
                {
                    if (!matchesUtf8Lead(5, "1111110", bytes))
                        return false;
                }
                else if (s.startsWith("11111110") && !matchesUtf8Lead(6, "11111110", bytes))
                {
                    return false;
                }

                noMultiByte = false;
            }

            bytePos += 1;
        }

        return !noMultiByte;
    }
}
