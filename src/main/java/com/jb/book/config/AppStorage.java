/*
 * Builds the app's storage folder path under the external storage root, and formats the current
 * clock time as hour:minute text.
 */
package com.jb.book.config;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

/**
 * Storage where the app files live
 *
 */
public final class AppStorage {
	
	private static String cachedRoot = null;
	private static Time clock = new Time();

	public static String getAppDir() {
		String root = cachedRoot;
		// Only a non-null root is cached, so while external storage is unavailable every call asks
		// again.
		if (cachedRoot == null) {
			File f = Environment.getExternalStorageDirectory();
			if (f == null) {
				root = null;
			} else {
				root = f.getAbsolutePath();
				cachedRoot = root;
			}
		}
		return new StringBuilder().append(String.valueOf(root)).append("/GOBook").toString();
	}

	public static String getTimeLabel() {
		clock.setToNow();
		int minute = clock.minute;
		int hour = clock.hour;
		if (-1 == minute)
			return null;
		// Minutes below 10 get a leading zero, but hours are never padded: 7:05 gives "7:05" and
		// 14:30 gives "14:30".
		if (10 > minute)
			return new StringBuilder().append(hour).append(":").append(
					"0").append(minute).toString();
		return new StringBuilder().append(hour).append(":")
				.append(minute).toString();
	}
}
