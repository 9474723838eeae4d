/*
 * Returns the uppercase initial of a name's first character. CJK ideographs go through a
 * HanziConverter that is created per call and released right after. Hangul syllables go through
 * the native Tools lookup, whose instance is created lazily and kept. Any other character is
 * simply uppercased.
 */
package com.soltavan.Util.Hanyu;

import com.jb.util2.HanziConverter;

public final class PinyinHelper {
    /**
     * 汉字拼音转换对象
     */
    public static HanziConverter converter;
    private static PinyinHelper instance;
    private static Tools tools;

    public static PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public static String getInitial(String name) {
        String tmp = computeInitial(name);
        if (converter != null) {
            converter.release();
            converter = null;
        }
        return tmp;
    }

    public static String computeInitial(String name) {
        String tmp = null;
        // The name must be non-empty, since substring(0, 1) throws otherwise. Only the first
        // character decides which branch runs.
        char ch = name.substring(0, 1).charAt(0);
        if (ch >= '一' && ch <= '龥') {
            if (converter == null) {
                converter = new HanziConverter();
            }
            tmp = converter.convert(name.substring(0, 1));
            converter.release();
            converter = null;
        } else if (ch < '가' || ch > '\ud7a3') {
            tmp = name.substring(0, 1).toUpperCase();
        } else {
            if (tools == null) {
                tools = new Tools();
            }
            int ch2 = tools.lookupHanyu(ch);
            // A result of -1 means no mapping or no loaded library, so the code falls back to the
            // first character uppercased below.
            if (ch2 == -1) {
                tmp = null;
            } else {
                tmp = String.valueOf((char) ch2);
            }
        }
        if (tmp != null) {
            tmp = tmp.toUpperCase();
        } else {
            tmp = name.substring(0, 1).toUpperCase();
        }
        return tmp;
    }
}
