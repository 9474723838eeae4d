/*
 * Builds and shows the pop-up reading menu over either the PDF viewer or the main reader, and
 * routes menu button ids to reader actions. A single shared instance is tied to the activity it
 * was built for: getInstance rebuilds it when that activity changes or after dismiss clears it.
 * show picks a menu state from the reading mode, binds the top, bottom and tip panels to it, and
 * opens the popup at the bottom centre. A separate floating tip view shows short text such as
 * slider values for one second after each update.
 */
package com.jb.ui.menu.menuReading;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.tipmenu.Tip_SetLight;
import com.jb.ui.menu.themeSet.ThemeManager;

import org.lanreren.core.BaseViewerActivity;

public final class ReadingMenu {
	/**
	 * PDF page that bookmark add and remove act on; set by show in PDF state and by refreshPage.
	 */
	public int pageIndex;

	/**
	 * Activity the current instance was built for; getInstance compares against it to decide
	 * whether to rebuild.
	 */
	private static Activity activity;

	/**
	 * 2 in PDF mode, otherwise 0 or 1 copied from Settings2.selectionEnd; passed to the top,
	 * bottom and tip panels.
	 */
	private int state = 0;

	private Handler handler = new Handler();

	private String lastTip = "";

	RelativeLayout layout;

	private TopMenu_R topMenu;
	private BottomMenu_R bottomMenu;
	public TipMenu_R tipMenu;
	private PopupWindow popup;
	/**
	 * Posted one second after each showTip call.
	 */
	private ControllerRunnable hideTask = new ControllerRunnable(
			ReadingMenu.this);

	public TextView tipView;

	/**
	 * Tracks whether the tip view is visible, so hideTip and showTip only change visibility when
	 * it actually differs.
	 */
	boolean tipVisible;

	public static ReadingMenu instance;

	/**
	 * With a null context it returns at once and leaves every view null, so isShowing then reports
	 * false.
	 */
	private ReadingMenu(Context ctx) {
		if (ctx == null)
			return;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.menu_read_layout, null, false);

		layout = (RelativeLayout) v.findViewById(R.id.layout);
		topMenu = (TopMenu_R) v.findViewById(R.id.top_menu);
		bottomMenu = (BottomMenu_R) v.findViewById(R.id.bottom_menu);
		tipMenu = (TipMenu_R) v.findViewById(R.id.tip_menu);

		popup = new PopupWindow(v);
		popup.setOutsideTouchable(true);

		// Reads the static activity, so getInstance must assign it before calling this
		// constructor.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tipView = (TextView) inflater.inflate(R.layout.tip_dialog_style02,
				null);

		tipView.setVisibility(View.INVISIBLE);

		// Queued on the handler, so it runs only after the constructor has returned.
		handler.post(new CenterViewRunnable(this));
	}

	public static ReadingMenu getInstance() {
		Activity ac;
		boolean isPdfMode = ReaderControl.getInstance().isPdfMode();
		if (isPdfMode) {
			ac = org.lanreren.pdfdroid.PdfReaderController.getInstance().getViewer();
		} else {
			ac = GOBook.getInstance();
		}

		// A new menu is built on first use, after dismiss cleared the instance, or when the reader
		// switched between the PDF viewer and the main reader.
		if (instance == null || (ac != activity)) {
			activity = ac;
			instance = new ReadingMenu(ac);
		}

		return instance;
	}

	// Hides the floating tip text if it is currently shown.
	static void hideTip(ReadingMenu menu) {
		if (menu.tipVisible) {
			menu.tipVisible = false;
			menu.tipView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unknown ids do nothing. Cases 8, 9, 13 and 14 open tip panels 5, 2, 3 and 4; cases 2 and 5
	 * use pageIndex and then refresh the PDF tip if it exists.
	 */
	public final void performAction(int actionId) {
		switch (actionId) {
		case 0:
			dismiss();

			// Read before hideReadingMenu() is called, and that captured reference is what showCatalog() is called on.
			final BaseViewerActivity ac = BaseViewerActivity.instance;
			BaseViewerActivity.hideReadingMenu();

			ac.setOrientation(1);
			ac.showCatalog();
			break;
		case 1:
			GOBook.mainScreen.sendMessageId(34);
			break;
		case 2:
			org.lanreren.pdfdroid.PdfReaderController.getInstance().addBookmark(pageIndex);
			if (tipMenu.proPdfTip != null) {
				tipMenu.proPdfTip.refreshViews();
			}
			break;
		case 3:
			if (!ReaderControl.getInstance().getState().isReady()) {
				ReaderControl.getInstance().refreshLayout();
			}
			break;
		case 4:
			ReaderControl.getInstance().resumeReading();
			break;
		case 5:
			org.lanreren.pdfdroid.PdfReaderController.getInstance().removeBookmark(pageIndex);
			if (tipMenu.proPdfTip != null) {
				tipMenu.proPdfTip.refreshViews();
			}

			break;
		case 6:
			// Flips fontStyle between 0 and 1; any other stored value becomes 1.
			if (Settings2.fontStyle == 1) {
				Settings2.fontStyle = 0;
			} else {
				Settings2.fontStyle = 1;
			}
			GOBook.getInstance().changeOrientation(Settings2.fontStyle,
					true);
			BookDatabase.getInstance().saveDefaultSettings();
			dismiss();
			break;
		case 7:
			org.lanreren.pdfdroid.PdfReaderController.getInstance().switchOrientation();

			dismiss();

			BookDatabase.getInstance().saveDefaultSettings();
			break;
		case 8:
			tipMenu.showTip(5, this);
			break;
		case 9:
			tipMenu.showTip(2, this);
			break;

		case 10:
			// Runs only when selectionEnd is 0: applies theme 1, applies maxScroll as brightness
			// unless selectionStart is 1, then sets selectionEnd to 1. The menu is dismissed and
			// settings are saved either way; case 11 mirrors this with theme 0 and minScroll.
			if (Settings2.selectionEnd == 0) {
				GOBook.getInstance().reader.onPageLoaded(ThemeManager
						.getInstance().getTheme(1, Settings2.pageRatio));
				if (Settings2.selectionStart != 1)
					Tip_SetLight.setBrightness(Settings2.maxScroll);
				Settings2.selectionEnd = 1;
			}
			dismiss();
			BookDatabase.getInstance().saveDefaultSettings();

			break;
		case 11:
			if (Settings2.selectionEnd == 1) {
				GOBook.getInstance().reader.onPageLoaded(ThemeManager
						.getInstance().getTheme(0, Settings2.pageStep));
				if (Settings2.selectionStart != 1)
					Tip_SetLight.setBrightness(Settings2.minScroll);
				Settings2.selectionEnd = 0;
			}
			dismiss();
			BookDatabase.getInstance().saveDefaultSettings();
			break;
		case 12:
			GOBook.mainScreen.sendMessageId(50);
			break;

		case 13:
			tipMenu.showTip(3, this);
			break;

		case 14:
			tipMenu.showTip(4, this);
			break;

		case 15:
			topMenu.refresh();
			break;
		}
	}

	public final void show(View parentView) {

		// State must be set before the panels are bound below, because they load their content
		// from it.
		if (ReaderControl.getInstance().isPdfMode()) {
			state = 2;
		} else {
			if (Settings2.selectionEnd == 0)
				state = 0;
			else
				state = 1;
		}
		if (state == 2) {
			pageIndex = org.lanreren.pdfdroid.PdfReaderController.getInstance().getCurrentPageIndex();
		}

		topMenu.bind(state, this);
		bottomMenu.loadMenu(state, this);

		if (state == 2)
			tipMenu.showTip(1, this);
		else
			tipMenu.showTip(0, this);

		layout.setOnTouchListener(new MenuHideTouchListener(this));
		popup.setWidth(Metrics.defaultWidth);
		popup.setHeight(Metrics.defaultHeight);

		popup.showAtLocation(parentView, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The view is made visible only when it is hidden and the text differs from the previous tip;
	 * the text and size are updated in every case.
	 */
	public final void showTip(String tip, int textSize) {
		if (!tipVisible && !tip.equals(lastTip)) {
			tipVisible = true;
			tipView.setVisibility(View.VISIBLE);
		}

		tipView.setText(tip);
		tipView.setTextSize(textSize);
		// Cancelling first restarts the one-second delay, so a run of quick calls such as a slider
		// drag keeps the tip up until one second after the last call.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, 1000L);

		lastTip = tip;
	}

	public final void setLight(boolean b) {
		if (tipMenu == null || tipMenu.lightTip == null)
			return;
		tipMenu.lightTip.setLightButtonState(b);
	}

	public final boolean isShowing() {
		if (popup != null) {
			return popup.isShowing();
		} else
			return false;
	}

	/**
	 * Clearing the shared instance makes the next getInstance build a fresh menu.
	 */
	public final void dismiss() {
		if (popup != null) {
			popup.dismiss();
			ReadingMenu.instance = null;
		}
	}

	/**
	 * Reads the current PDF page and book id from the PDF controller, shows the matching book name
	 * as the title, and then refreshes the top panel.
	 */
	public final void refreshPage() {
		pageIndex = org.lanreren.pdfdroid.PdfReaderController.getInstance().getCurrentPageIndex();

		int nameIdIndex = org.lanreren.pdfdroid.PdfReaderController.getInstance().getBookId();
		topMenu.titleText.setText(BookDatabase.getInstance().getBookName(	nameIdIndex));

		topMenu.refresh();
	}

}
