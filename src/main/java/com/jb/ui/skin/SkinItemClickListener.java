/*
 * Makes a tapped cell the selected skin by storing its index and id in SkinManager. It drops the
 * cached skin resources so later lookups load the new package, then redraws the grid.
 */
package com.jb.ui.skin;

import android.view.View;
import android.widget.AdapterView;

final class SkinItemClickListener implements AdapterView.OnItemClickListener {

	private SkinSetPage skinSetPage;
	SkinItemClickListener(SkinSetPage skinSetPage) {
		this.skinSetPage = skinSetPage;
	}
	
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		SkinManager.currentSkinIndex = position;
		SkinManager.currentSkinId = ((SkinInfo) skinSetPage.skins.get(position)).getSkinId();
		SkinManager.skinResources = null;
		skinSetPage.refresh();
	}
	
}
