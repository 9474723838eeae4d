/*
 * On release, raises the PDF zoom by 10 percentage points, never above 500%. It then applies the
 * zoom, shows it, commits it on the document view and moves the owner's zoom bar to match.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.jb.gobook.R;
import org.lanreren.pdfdroid.PdfReaderController;

final class ZoomOutTouchListener implements View.OnTouchListener {
	private Tip_Magnify owner;

	ZoomOutTouchListener(Tip_Magnify owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.value_up_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.value_up_un);
			int percent = ((int) (PdfReaderController.getInstance().getZoom() * 100)) + 10;
			// A zoom of 5.0 gives 500 + 10 = 510, which is cut to 500.
			if (percent > 500) {
				percent = 500;
			}
			owner.documentView
					.setZoom(1f * percent / 100);
			PdfReaderController.getInstance()
					.getViewer().showTip(percent + "%");
			owner.documentView.commitZoom();
			owner.zoomBar.setProgress(percent);
			owner.zoomBar.invalidate();
		}

		return false;
	}
}
