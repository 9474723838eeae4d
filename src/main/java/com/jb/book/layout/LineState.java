/*
 * Mutable per-line record: start and end offsets, last break (initially -1), and an item list.
 */
package com.jb.book.layout;

import java.util.LinkedList;
import java.util.List;

final class LineState {
    int start;
    int end;
    int lastBreak = -1;
    List items = new LinkedList();

    LineState() { }
}
