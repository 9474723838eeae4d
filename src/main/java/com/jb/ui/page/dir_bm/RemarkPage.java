/*
 * Shows the open book's highlights as a remarks list: loadRemarks reads them from ReaderControl,
 * sets empty when there are none and passes them to an MListAdapter.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.ParaStyle;
import com.jb.gobook.R;

public class RemarkPage extends LinearLayout
{
    private MListAdapter list;
    private boolean empty = true;

    public RemarkPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void loadRemarks()
    {
        ParaStyle ps = ReaderControl.getInstance().getHighlights();
        if (ps.entries.size() == 0)
            empty = true;
        else
            empty = false;
        // The list is found among this layout's children, so this has to run after inflation.
        list = (MListAdapter) findViewById(R.id.remarkList);
        list.setRemarks(ps);
    }

    public final MListAdapter getList()
    {
        return list;
    }

    public final boolean isEmpty()
    {
        return empty;
    }
}
