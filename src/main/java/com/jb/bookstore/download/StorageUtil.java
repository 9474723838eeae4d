/*
 * Reports whether external storage is currently in the mounted state.
 */
package com.jb.bookstore.download;

import android.os.Environment;

public final class StorageUtil {
	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
