/*
 * Shows PDF reading progress: the current page counted from 1, the page count, the zoom percent,
 * and a thumbnail gallery bound to the controller's decode service and shared thumbnail
 * references. bind connects everything to a reading menu and must run before refreshViews, which
 * reads those values again after the page or zoom changes. Tapping a thumbnail jumps to that page.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.skin.SkinColors;

import org.lanreren.core.DocumentView;
import org.lanreren.pdfdroid.PdfReaderController;

public class Tip_Pro_PDF extends RelativeLayout {

	DocumentView documentView = null;
	/**
	 * Package-visible so that the thumbnail click listener can update the page label directly.
	 */
	TextView pageNumberView = null;
	private TextView pageCountView = null;
	private TextView labelView = null;
	private TextView percentView = null;
	private View previewsView = null;
	private PageThumbnailGallery gallery = null;
	/**
	 * Reading menu whose pageIndex holds the current page, counted from zero.
	 */
	ReadingMenu reader;

	public Tip_Pro_PDF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void refreshViews() {
		// The integer addition happens before string concatenation, so page index 4 shows as "5".
		pageNumberView.setText(reader.pageIndex + 1 + "");
		pageCountView.setText("/ " + PdfReaderController.getInstance().getPageCount());
		percentView.setText((int) (PdfReaderController.getInstance().getZoom() * 100) + "%"); 
		PdfReaderController viewer = PdfReaderController.getInstance();
		// Rebinds the gallery to the same document view, with the controller's current decode
		// service and thumbnail references.
		gallery.bind(documentView, viewer.getDecodeService(),
				PdfReaderController.getInstance().thumbnailRefs);
	}

	public final void bind(ReadingMenu r) {
		this.reader = r;
		this.previewsView = findViewById(R.id.previews);

		pageNumberView = (TextView) findViewById(R.id.tv1);
		pageNumberView.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		pageCountView = (TextView) findViewById(R.id.tv2);
		pageCountView.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		labelView = (TextView) findViewById(R.id.tv3);
		labelView.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		percentView = (TextView) findViewById(R.id.tv4);
		percentView.setTextColor(SkinColors.menuReadBlmarkTextColor);
		
		pageNumberView.setText(reader.pageIndex + 1 + "");
		pageCountView.setText("/ " + PdfReaderController.getInstance().getPageCount());
		percentView.setText((int) (PdfReaderController.getInstance().getZoom() * 100) + "%");
		PdfReaderController viewer = PdfReaderController.getInstance();
		documentView = viewer.getDocumentView();
		gallery = (PageThumbnailGallery) findViewById(R.id.gallery);
		gallery.bind(documentView, viewer.getDecodeService(),
				PdfReaderController.getInstance().thumbnailRefs);
		// Attached last, once the document view and reader it uses are already set.
		gallery.setOnItemClickListener(new PageThumbnailClickListener(this));
	}
}
