/*
 * Wraps one ICU transliterator whose compound rule maps Han to Latin and then to plain ASCII;
 * convert() trims its output and returns null when that is blank or once release() has dropped the
 * transliterator.
 */
package com.jb.util2;

import android.icu.text.Transliterator;

/**
 * Converts Chinese characters to toneless pinyin, e.g. "封" gives "feng".
 */
public final class HanziConverter {
	private Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public final String convert(String hanzi) {
		if (transliterator == null) {
			return null;
		}
		String s = transliterator.transliterate(hanzi).trim();
		return s.length() == 0 ? null : s;
	}

	public final void release() {
		transliterator = null;
	}
}
