/*
 * Adds nothing; static members reached through it are inherited from TextSelection.
 */
package com.jb.book.page;

public final class ReaderView extends TextSelection {
}
