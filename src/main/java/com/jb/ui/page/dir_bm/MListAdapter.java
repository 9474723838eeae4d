/*
 * A ListView that shows one of three lists, the catalog, bookmarks or remarks, chosen by whichever
 * setter ran last. Each setter sets mode, stores the source list and attaches a new
 * ListContentAdapter built with this view and its context.
 */
package com.jb.ui.page.dir_bm;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.ParaStyle;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MListAdapter extends ListView
{

    /**
     * Package-visible so that pages in this package can change them; CatalogPage appends new
     * chapter titles to catalogItems.
     */
    List catalogItems;
    List bookmarks;
    List remarks;

    private ListContentAdapter adapter;

    Context context;
    AlertDialog dialog = null;
    int selected = -1;

    int mode = 0; // 0,catalog; 1,bookmark; 2,remark;

    public MListAdapter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        this.setDivider(SkinManager.getBitmapDrawable(getContext(),
                "catalog_list_divider", R.drawable.catalog_list_divider));
        this.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Needs one of the setters to have run first, since they are what create adapter.
     */
    public final void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    public final void setBookmarks(Chapter cptr)
    {
        mode = 1;
        // A null chapter or item list becomes an empty list, so the field never holds null;
        // otherwise the caller's list itself is stored, not a copy.
        if (cptr == null || cptr.items == null)
        {
            bookmarks = new ArrayList();
        }
        else
        {
            bookmarks = cptr.items;
        }
        adapter = new ListContentAdapter(this, context);
        setAdapter(adapter);
    }

    public final void setRemarks(ParaStyle items)
    {
        mode = 2;
        if (items == null || items.entries == null)
        {
            remarks = new ArrayList();
        }
        else
        {
            remarks = items.entries;
        }
        adapter = new ListContentAdapter(this, context);
        setAdapter(adapter);
    }

    public final void setCatalog(List items)
    {
        mode = 0;
        if (items == null)
        {
            catalogItems = new ArrayList();
        }
        else
        {
            catalogItems = items;
        }
        adapter = new ListContentAdapter(this, context);
        setAdapter(adapter);
    }
}
