/*
 * Supplies the group list's rows from the static GroupListView.groups list, where the last entry
 * always renders as an "Add Group" button. Every other entry is cast to Label and shows its title,
 * an open or closed icon, a selection arrow, a drag marker and a book-count bubble. The drawables
 * come from static fields on Page_bookManager. Each getView call inflates a new row with the
 * inflater that the constructor stores on the GroupListView.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.data.Label;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

/**
 * 
 * (GroupListAdapter) 图书管理界面的分类列表适配器类
 * 
 */

final class GroupListAdapter extends BaseAdapter {
	private GroupListView groupListView;

	public GroupListAdapter(GroupListView gl, Context c) {
		groupListView = gl;
		// getView reads this inflater from groupListView, so the adapter must be built before any
		// row is drawn.
		groupListView.inflater = LayoutInflater.from(c);
	}

	@Override
	public final int getCount() {
		return GroupListView.groups.size();
	}

	@Override
	public final Object getItem(int position) {
		return GroupListView.groups.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is the position itself, so ids shift when groups are inserted or removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// With four groups entries, positions 0–2 are Label rows and 3 is the add button. The last
		// entry is therefore never cast to Label.
		if (position == GroupListView.groups.size() - 1) // "Add Group" Button
		{
			view = groupListView.inflater.inflate(
					R.layout.item_grouplist_addgroup, null);

			view.setBackgroundDrawable(SkinManager.getSkinDrawable(groupListView.context,
					"mbutton_addgroup", R.drawable.mbutton_addgroup));
		} else // Not "Add Group" Button
		{
			view = groupListView.inflater.inflate(R.layout.item_grouplist,
					null);

			// This skin background is replaced below by the selected or unselected drawable, so
			// the final background depends only on selection.
			view.setBackgroundDrawable(SkinManager.getSkinDrawable(groupListView.context,
					"mlist_group_bg", R.drawable.mlist_group_bg));
			
			Label label = (Label) GroupListView.groups.get(position);

			// File Name
			TextView fileName = (TextView) view.findViewById(R.id.fileName);
			
			fileName.setTextColor(SkinColors.groupListFileNameTextColor);
			fileName.setText(label.title);
			fileName.setVisibility(View.VISIBLE);

			// Selected Image
			ImageView fileIcon = (ImageView) view.findViewById(R.id.fileIcon);
			ImageView selectIcon = (ImageView) view.findViewById(R.id.arrow);
			selectIcon.setImageDrawable(Page_bookManager.groupArrowDrawable);

			// Only the row equal to GroupListView.selectedGroup gets the open icon, the pressed
			// background and a visible arrow.
			if (position == GroupListView.selectedGroup) {
				fileIcon.setImageDrawable(Page_bookManager.groupIconOpenDrawable);
				view.setBackgroundDrawable(Page_bookManager.groupListDownDrawable);
				selectIcon.setVisibility(View.VISIBLE);
			} else {
				fileIcon.setImageDrawable(Page_bookManager.groupIconCloseDrawable);
				view.setBackgroundDrawable(Page_bookManager.groupListUpDrawable);
				selectIcon.setVisibility(View.GONE);
			}

			// MoveSelected
			ImageView moveIcon = (ImageView) view.findViewById(R.id.moving_select);
			moveIcon.setImageDrawable(Page_bookManager.movingSelectDrawable);
			// The move marker shows only while a drag is active and this row is
			// Page_bookManager.selectedPosition.
			if ((Page_bookManager.selectedPosition == position) && (Page_bookManager.dragging)) {
				moveIcon.setVisibility(View.VISIBLE);
			} else {
				moveIcon.setVisibility(View.GONE);
			}

			// Number of books
			TextView bubble = (TextView) view.findViewById(R.id.bubble);
			
			bubble.setTextColor(SkinColors.groupListBubbleTextColor);
			bubble.setBackgroundDrawable(Page_bookManager.bubbleNumDrawable);
			// The count is turned into a string first. Passing an int to setText would be read as
			// a string resource id, whereas a count of 7 displays "7".
			bubble.setText(new StringBuilder(String.valueOf(label.count))
					.toString());
		}

		return view;
	}
}
