/*
 * Builds the PDF zoom tip. After inflation it skins the panel, takes the document view from the
 * PDF controller, and wires two step buttons and a zoom bar that all change zoom through that
 * view. The bar starts at the current zoom in percent. Each bar selection and each button release
 * keeps the bar, the tip and the view in step.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import org.lanreren.core.DocumentView;
import org.lanreren.pdfdroid.PdfReaderController;

public class Tip_Magnify extends RelativeLayout {

	/**
	 * Filled in onFinishInflate before any listener is attached, because every listener reads it.
	 */
	DocumentView documentView = null;
	private ImageView zoomInButton;
	private ImageView zoomOutButton;
	MProgressBar zoomBar = null;

	public Tip_Magnify(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		ImageView leftLine = (ImageView) findViewById(R.id.leftLine);
		leftLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView rightLine = (ImageView) findViewById(R.id.rightLine);
		rightLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"menu_divide_line", R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
				"magnify_icon", R.drawable.magnify_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(SkinColors.menuReadTextColor);
		
		documentView = PdfReaderController.getInstance().getDocumentView();
		

		// This button uses the down drawables, and its listener lowers zoom by 10 points, never
		// below 100%.
		zoomInButton = (ImageView) findViewById(R.id.zoomin);
		zoomInButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_down_un", R.drawable.value_down_un));
		zoomInButton.setOnTouchListener(new ZoomInTouchListener(this));

		// This button uses the up drawables, and its listener raises zoom by 10 points, never
		// above 500%.
		zoomOutButton = (ImageView) findViewById(R.id.zoomout);
		zoomOutButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
				"value_up_un", R.drawable.value_up_un));
		zoomOutButton.setOnTouchListener(new ZoomOutTouchListener(this));

		zoomBar = (MProgressBar) findViewById(R.id.zoomset);
		// A current zoom of 1.5 starts the bar at 150.
		zoomBar.setProgress((int) (PdfReaderController.getInstance().getZoom() * 100));
		zoomBar.setListener(new MagnifyProgressListener(this));
	}
}
