/*
 * Moves the PDF reader to the page of the tapped thumbnail, stores that index in the reading menu,
 * and refreshes the page and the tip views.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.View;
import android.widget.AdapterView;

final class PageThumbnailClickListener implements AdapterView.OnItemClickListener {
	
	private Tip_Pro_PDF owner;
	
	PageThumbnailClickListener(Tip_Pro_PDF owner){
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		owner.documentView.goToPage(position);
		// The index must be stored before refreshViews, which reads it back to rebuild the 1-based
		// page label.
		owner.reader.pageIndex = position;
		owner.pageNumberView.setText(owner.reader.pageIndex + 1 + "");
		owner.reader.performAction(15);
		owner.reader.refreshPage();
		owner.refreshViews();
	}
}
