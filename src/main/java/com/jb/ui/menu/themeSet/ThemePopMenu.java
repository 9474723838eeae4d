/*
 * Builds and shows a small popup for one theme cell in one of three modes: use, download or
 * cancel. One popup is kept in a static instance, along with the context and mode it was built
 * for, and getInstance rebuilds it when either changes. The constructor inflates the layout, skins
 * and wires both buttons, and hides the buttons the mode does not need. show4 sizes the window to
 * the cell and places it.
 */
package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gobook.R;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.skin.SkinManager;

public final class ThemePopMenu {
	public static final int MODE_USE_THEME = 0;
	public static final int MODE_DOWNLOAD_THEME = 1;
	public static final int MODE_CANCEL_THEME = 2;
	public PopupWindow popupWindow;
	private View anchorView;
	private Button downloadButton;
	private Button cancelButton;
	private TextView menuText;
	private int width = 180;
	private int height = 150;
	/**
	 * Context of the current instance. isSdCardReady uses it for its toast, so getInstance must
	 * have run before that check.
	 */
	static Context context;
	/**
	 * Mode of the current instance, written by the constructor and compared in getInstance to
	 * decide on a rebuild.
	 */
	public static int mode;
	private static ThemePopMenu instance;
	ThemeGridView gridView;

	private ThemePopMenu(Context context, int themeMode) {
		ThemePopMenu.mode = themeMode;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_theme_pop_menu, null, false);
		downloadButton = (Button) view
				.findViewById(R.id.theme_download_button);
		downloadButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				context, "theme_download_n", R.drawable.theme_download_n));
		downloadButton.setOnTouchListener(new DownloadTouchListener(this));
		cancelButton = (Button) view.findViewById(R.id.theme_cancel_button);
		cancelButton.setBackgroundDrawable(SkinManager.getSkinDrawable(context,
				"theme_canceldl_n", R.drawable.theme_canceldl_n));
		menuText = (TextView) view.findViewById(R.id.theme_menu_text);
		cancelButton.setOnTouchListener(new CancelTouchListener(this));
		// Each mode shows at most one button, and use mode shows only the text. Any other mode
		// value leaves the buttons and text as the layout defines them.
		switch (themeMode) {
		case MODE_USE_THEME:
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			menuText.setText(context.getResources().getString(
					R.string.theme_menu_use));

			break;
		case MODE_DOWNLOAD_THEME:
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			menuText.setText(context.getResources().getString(
					R.string.theme_menu_download));
			break;
		case MODE_CANCEL_THEME:
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			menuText.setText(context.getResources().getString(
					R.string.theme_menu_cancel));
			break;
		default:
			break;
		}

		// The window is created without a size, so show4 sets width and height before showing it.
		popupWindow = new PopupWindow(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	public static ThemePopMenu getInstance(Context context, int themeMode) {
		// A mode change dismisses the old window and drops it, so an open download popup closes
		// when, say, cancel mode is requested.
		if (themeMode != ThemePopMenu.mode && instance != null) {
			instance.popupWindow.dismiss();
			instance = null;
		}
		// A different context also forces a rebuild, because the views and skin drawables were
		// built from the old one.
		if (instance == null || context != ThemePopMenu.context) {
			ThemePopMenu.context = context;
			instance = new ThemePopMenu(ThemePopMenu.context, themeMode);
		}
		return instance;
	}

	// Shows a toast and returns false when the SD card is not mounted
	static boolean isSdCardReady() {
		boolean ready;
		if (SystemSetPage.isSdCardMounted()) {
			ready = true;
		} else {
			Toast.makeText(context, R.string.sdcard_unmounted,
					Toast.LENGTH_SHORT).show();
			ready = false;
		}
		return ready;
	}

	public final void show4(View anchorView, ThemeGridView gridView,
			int x, int y, int width) {
		this.gridView = gridView;
		this.anchorView = anchorView;

		// The popup is square, with each side equal to the cell width.
		this.width = width;

		this.height = width;

		this.popupWindow.setWidth(this.width);

		this.popupWindow.setHeight(this.height);

		// Since this.width now equals width, the horizontal term is zero and the popup is placed
		// at (x, y + width). For example, a 120-pixel cell at (40, 200) gives (40, 320). Gravity 0
		// means no gravity.
		this.popupWindow.showAtLocation(this.anchorView, 0, (width - this.width)
				/ 2
				+ x, this.height + y);
	}

}
