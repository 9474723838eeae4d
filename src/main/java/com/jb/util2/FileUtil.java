/*
 * Static helpers that read the device locale and Android settings; init sets Settings2.zoomLevel,
 * which PinYinNav reads to choose its letters.
 */
package com.jb.util2;

import android.content.Context;
import android.provider.Settings;

import com.jb.book.config.Settings2;

import java.util.Locale;

/**
 * Environment values: the alphabet of the system language, product and client ids, progress text.
 */
public final class FileUtil {
	/** Product id sent with the update check (the value Settings2.pageCode starts with). */
	private static final String PRODUCT_ID = "218";

	/**
	 * Picks the alphabet used for letter groups from the system language: 1 Hangul, 2 Cyrillic,
	 * 3 Polish, 4 Chinese, 0 Latin.
	 */
	public static void init() {
		// Only the language code is compared, so every region of a language gets the same
		// alphabet, and any language not listed falls back to 0.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("ko")) {
			Settings2.zoomLevel = 1;
		} else if (language.equals("ru")) {
			Settings2.zoomLevel = 2;
		} else if (language.equals("pl")) {
			Settings2.zoomLevel = 3;
		} else if (language.equals("zh")) {
			Settings2.zoomLevel = 4;
		} else {
			Settings2.zoomLevel = 0;
		}
	}

	public static String getProductId() {
		return PRODUCT_ID;
	}

	/** A stable id of this installation. */
	public static String getClientId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A progress ratio as a percentage with one decimal, e.g. 0.125 gives "12.5%". */
	public static String formatValue(float ratio) {
		// Locale.US keeps a decimal point whatever the system language; a ratio of 1/3 gives
		// "33.3%".
		return String.format(Locale.US, "%.1f%%", ratio * 100);
	}
}
