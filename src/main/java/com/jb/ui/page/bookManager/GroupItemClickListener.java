/*
 * Forwards a tap on the group list to GroupListView.selectGroup with the tapped position.
 */
package com.jb.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

/**
 * 分组列表单击事件
 */
final class GroupItemClickListener implements AdapterView.OnItemClickListener {

	private GroupListView groupList;

	GroupItemClickListener(GroupListView groupList) {
		this.groupList = groupList;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		groupList.selectGroup(position);
	}
}
