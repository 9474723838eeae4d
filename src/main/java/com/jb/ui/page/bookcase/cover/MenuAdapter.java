/*
 * Supplies the rows of the long-press menu: the constructor picks a fixed list of string resources
 * for the menu type, and getView shows each label as a plain text row. The order of each list is
 * the position order that MenuClickListener switches on, so both must change together. Types 0 and
 * 1 have six rows, type 2 has five, and types 3 and 4 have four, each list ending with cancel.
 */
package com.jb.ui.page.bookcase.cover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.gobook.R;

final class MenuAdapter extends BaseAdapter {
    private BookcaseView bookcaseView;
    private String[] labels;

    public MenuAdapter(BookcaseView bookcaseView, int type) {
        this.bookcaseView = bookcaseView;
        // Types 0 and 1 differ only in their second row, system_cover or self_cover, and type 2
        // leaves that row out. Types 3 and 4 start with menu_download or menu_pause, followed by
        // delete, clear and cancel.
        switch (type) {
            case 0:
                this.labels = new String[]{bookcaseView.context.getString(R.string.contextmenu_bookinfo), bookcaseView.context.getString(R.string.system_cover), bookcaseView.context.getString(R.string.contextmenu_rename), bookcaseView.context.getString(R.string.contextmenu_delete), bookcaseView.context.getString(R.string.contextmenu_clear), bookcaseView.context.getString(R.string.cancel)};
                return;
            case 1:
                this.labels = new String[]{bookcaseView.context.getString(R.string.contextmenu_bookinfo), bookcaseView.context.getString(R.string.self_cover), bookcaseView.context.getString(R.string.contextmenu_rename), bookcaseView.context.getString(R.string.contextmenu_delete), bookcaseView.context.getString(R.string.contextmenu_clear), bookcaseView.context.getString(R.string.cancel)};
                return;
            case 2:
                this.labels = new String[]{bookcaseView.context.getString(R.string.contextmenu_bookinfo), bookcaseView.context.getString(R.string.contextmenu_rename), bookcaseView.context.getString(R.string.contextmenu_delete), bookcaseView.context.getString(R.string.contextmenu_clear), bookcaseView.context.getString(R.string.cancel)};
                return;
            case 3:
                this.labels = new String[]{bookcaseView.context.getString(R.string.menu_download), bookcaseView.context.getString(R.string.contextmenu_delete), bookcaseView.context.getString(R.string.contextmenu_clear), bookcaseView.context.getString(R.string.cancel)};
                return;
            case 4:
                this.labels = new String[]{bookcaseView.context.getString(R.string.menu_pause), bookcaseView.context.getString(R.string.contextmenu_delete), bookcaseView.context.getString(R.string.contextmenu_clear), bookcaseView.context.getString(R.string.cancel)};
                return;
            default:
                return;
        }
    }

    public final int getCount() {
        return this.labels.length;
    }

    public final Object getItem(int i) {
        return this.labels[i];
    }

    public final long getItemId(int i) {
        return i;
    }

    /**
     * Builds a new TextView for every row without reusing the view passed in. Each row is 90 px
     * tall, with gravity 16 (CENTER_VERTICAL), opaque black text (-16777216 is 0xFF000000), 10 px
     * of left padding and a text size of 20 in scaled pixels.
     */
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(this.bookcaseView.context);
        textView.setHeight(90);
        textView.setGravity(16);
        textView.setTextColor(-16777216);
        textView.setPadding(10, 0, 0, 0);
        textView.setTextSize(20.0f);
        textView.setText(this.labels[i]);
        return textView;
    }
}
