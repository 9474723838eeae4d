/*
 * Maps the chosen row to a lookup (0 search, 1 Wikipedia, 2 translate), but only when the query is
 * non-empty. It always dismisses the static SearchMenu dialog afterwards, even for an empty query
 * or an unknown row.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

/**
 * 选项选择菜单的菜单项选择监听器
 * 
 *
 */
final class SearchMenuListener implements DialogInterface.OnClickListener {
	/**
	 * 所属的选项选择菜单
	 */
	private SearchMenu owner = null;
	
	/**
	 * 构造
	 * @param owner 所属对话框
	 */
	SearchMenuListener(SearchMenu owner) {
        this.owner = owner;
    }
	
	/*
 	 * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.
     * DialogInterface, int)
     */
	public final void onClick(DialogInterface dialog, int i) {
		if (owner.query != null && owner.query.length() != 0) {
			switch (i) {
			case 0:
			    owner.searchGoogle();
				break;
			case 1:
				owner.searchWikipedia();
				break;
			case 2:
				owner.translateGoogle();
				break;
			default:
				break;
			}
		}
		SearchMenu.dialog.dismiss();
	}
}
