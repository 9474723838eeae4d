/*
 * Shows the book's chapter catalog and, as a ParseListener, takes further chapter titles while
 * parsing runs. loadCatalog fills the list and registers this page with ReaderControl. onResult
 * collects incoming titles into a pending list and posts message 38 to the main screen. flushItems
 * moves the pending titles into the list's catalogItems and redraws.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.ParseListener;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogPage extends LinearLayout implements ParseListener
{
    public static int count = 0;
    private MListAdapter listView;
    
    private List items = null;
    private boolean empty = true;

    public CatalogPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(0xEEF3F3);
    }

    public final boolean isEmpty()
    {
        return empty;
    }
    
    public final void loadCatalog()
    {
        List list = ReaderControl.getInstance().getChapters();
        // A null or empty chapter list marks the page empty; setCatalog substitutes an empty list
        // for null.
        if (list == null || list.size() == 0)
        {
            empty = true;
        }
        else
            empty = false;
        listView = (MListAdapter)findViewById(R.id.catalogList);
        listView.setCatalog(list);
        
        ReaderControl.getInstance().setParseListener(this);
    }
    
    public final void selectItem(int index)
    {
        if (listView != null)
        {
            listView.setSelection(index);
            listView.refresh();
        }
    }

    @Override
    public final void onStart()
    {
        if (this.items != null)
            this.items.clear();
    }

    @Override
    public final void onResult(List items)
    {
        if (items != null)
        {
            // The first batch is kept as the pending list itself, not copied, and later batches
            // are appended to it as strings, so flushItems clearing it also empties that first
            // batch's list.
            if (this.items == null)
                this.items = items;
            else
                for (int i = 0; i < items.size(); i++)
                    this.items.add((String)items.get(i));
            GOBook.mainScreen.sendMessageId(38);
        }
    }

    public final void flushItems()
    {
        if (items != null)
        {
            if (listView != null)
            {
                // append the pending entries to the list's catalog
                if (listView.catalogItems == null)
                    listView.catalogItems = new ArrayList();
                for (int i = 0; i < items.size(); i++)
                    listView.catalogItems.add((String)items.get(i));
            }
            items.clear();
        }
        listView.refresh();
    }
}
