/*
 * Checked exception whose fields hold a fixed code and an unset detail.
 */
package com.jb.book.error;

public final class BookException extends Exception {
	private byte code = 0x15;
	private String detail = null;
	public BookException() {
		super(0x15 + (String) null);
	}
}
