/*
 * Shared default width and height, both zero until something assigns them.
 */
package com.jb.book.config;

public final class Metrics {

	public static int defaultWidth = 0;
	public static int defaultHeight = 0;
}
