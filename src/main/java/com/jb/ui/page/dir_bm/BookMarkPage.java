/*
 * Shows the open book's bookmarks in an MListAdapter list: loadBookmarks reads them from
 * ReaderControl, passes them to the list and records whether any exist, for isEmpty.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Chapter;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

public class BookMarkPage extends FrameLayout
{
    private MListAdapter list;
    private boolean empty = true;

    public BookMarkPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(0xEEF3F3);
    }

    public final MListAdapter getList()
    {
        return list;
    }

    public final boolean isEmpty()
    {
        return empty;
    }

    public final void loadBookmarks()
    {
        Chapter cptr = ReaderControl.getInstance().getBookmarks();
        // empty starts true and is cleared only when the bookmark chapter has items.
        if (cptr.items.size() != 0)
            empty = false;
        list = (MListAdapter)findViewById(R.id.bookmarkList);
        list.setBookmarks(cptr);
        // Registers the list so that a long press on it opens the activity's context menu.
        GOBook.getInstance().registerForContextMenu(list);
    }
    
}
