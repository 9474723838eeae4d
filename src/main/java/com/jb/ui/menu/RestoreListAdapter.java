/*
 * Adapter that shows the owner's files array as rows with a radio button, a file name and a
 * last-modified time. Only the row equal to owner.selected is checked, and the button is made
 * unclickable, so selection changes come from the list's item click listener, which then calls
 * notifyDataSetChanged to redraw the checks.
 */
package com.jb.ui.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jb.gobook.R;

import java.util.Calendar;

final class RestoreListAdapter extends BaseAdapter {
    private BackupRestoreDialog owner;

    RestoreListAdapter(BackupRestoreDialog parent) {
        owner = parent;
    }

    public final int getCount() {
        return owner.files.length;
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given, so each call sets every field again, including the
     * checked state, to avoid showing another row's values.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = owner.inflater.inflate(R.layout.restore_list_item2, parent, false);
        }

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
        TextView tvFile = (TextView) view.findViewById(R.id.file);
        TextView tvTime = (TextView) view.findViewById(R.id.time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(owner.files[position].lastModified());
        radioButton.setChecked(position == owner.selected);
        radioButton.setClickable(false);

        tvFile.setText(owner.files[position].getName());
        tvTime.setText(calendar.getTime().toLocaleString());

        return view;
    }

}
