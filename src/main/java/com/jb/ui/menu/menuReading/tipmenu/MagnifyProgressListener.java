/*
 * Connects the zoom bar to the document view. Each selection previews a zoom of percent / 100 (150
 * gives 1.5) and shows a tip, and confirming commits it.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import com.jb.ui.page.detail.Callback;
import org.lanreren.pdfdroid.PdfReaderController;

final class MagnifyProgressListener implements Callback {

	private Tip_Magnify owner;

	MagnifyProgressListener(Tip_Magnify owner) {
		this.owner = owner;
	}

	@Override
	public final void onConfirm() {
		this.owner.documentView.commitZoom();
	}

	@Override
	public final void onSelect(int percent) {
		this.owner.documentView.setZoom(1f * percent / 100);
		PdfReaderController.getInstance()
				.getViewer().showTip(percent + "%");
	}
}
