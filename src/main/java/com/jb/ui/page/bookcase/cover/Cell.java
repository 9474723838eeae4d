/*
 * Holds the pixel position and size of one grid slot, stored exactly as passed in.
 */
package com.jb.ui.page.bookcase.cover;

/**
 * One grid slot of a shelf page: its top-left corner and size in pixels.
 */
final class Cell {
	int x;
	int y;
	int width;
	int height;

	Cell(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
