/*
 * Final subclass of ComparableList that adds no members of its own.
 */
package com.jb.book.parse;

import com.jb.book.parse.collect.ComparableList;

public final class TextBookParser extends ComparableList {
}
