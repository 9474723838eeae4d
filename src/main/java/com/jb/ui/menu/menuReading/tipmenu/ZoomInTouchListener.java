/*
 * On release, lowers the PDF zoom by 10 percentage points, never below 100%. It then applies the
 * zoom, shows it, commits it on the document view and moves the owner's zoom bar to match.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.jb.gobook.R;
import org.lanreren.pdfdroid.PdfReaderController;

final class ZoomInTouchListener implements View.OnTouchListener {
	private Tip_Magnify owner;

	ZoomInTouchListener(Tip_Magnify owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.value_down_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.value_down_un);

			// A zoom of 1.5 gives 150 - 10 = 140. A zoom of 1.0 gives 90, which is raised to 100.
			int percent = ((int) (PdfReaderController.getInstance().getZoom() * 100)) - 10;
			if (percent < 100) {
				percent = 100;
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
