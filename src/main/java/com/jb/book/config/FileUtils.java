/*
 * Deletes a whole file tree, or only a directory's contents while keeping the directory. Each
 * entry first gets a direct delete, and recursion happens only when that fails, as for a non-empty
 * folder.
 */
package com.jb.book.config;

import java.io.File;

public final class FileUtils {

	public static void deleteRecursively(File f) {
		File file;
		if (f.isDirectory()) {
			File entries[] = f.listFiles();
			for (int i = 0, len = entries.length; i < len; i++) {
				file = entries[i];
				if (!file.delete()) {
					deleteRecursively(file);
				}
			}
		}
		f.delete();
	}
	
	public static void clearDirectory(File f) {
		if (f.isDirectory()) {
			File entries[] = f.listFiles();
			for (int i = 0, len = entries.length; i < len; i++) {
				File file = entries[i];
				if (!file.delete()) {
					deleteRecursively(file);
				}
			}
			return;
		}
	}
}
