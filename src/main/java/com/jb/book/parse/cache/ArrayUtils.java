/*
 * Copy-to-a-larger-array helpers for growable buffers.
 */
package com.jb.book.parse.cache;

/**
 * Grows arrays, keeping the first used items.
 */
public final class ArrayUtils {

	/**
	 * newLength must be at least used, or arraycopy throws; slots past used start as zero.
	 */
	public static byte[] grow(byte[] array, int used, int newLength) {
		byte[] grown = new byte[newLength];
		System.arraycopy(array, 0, grown, 0, used);
		return grown;
	}

	public static char[] grow(char[] array, int used, int newLength) {
		char[] grown = new char[newLength];
		System.arraycopy(array, 0, grown, 0, used);
		return grown;
	}
}
