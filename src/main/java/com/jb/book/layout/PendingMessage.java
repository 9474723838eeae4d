/*
 * Holds a layout block, its page view and a page index, carried as msg.obj of message 8.
 */
package com.jb.book.layout;

import com.jb.book.page.PageView2;

public final class PendingMessage {
    LayoutBlock item;
    PageView2 source;
    int pageIndex;

    public PendingMessage(LayoutBlock entry, PageView2 image, int pos) {
        item = entry;
        source = image;
        pageIndex = pos;
    }
}
