/*
 * Switches what the main screen shows by pushing a HistoryItem onto HistoryManager and then
 * rebuilding the screen from the current item. showCatalog and showBookmark push a catalog or
 * bookmark tab page. loadBookPage builds the reader view chosen by Settings2 and wraps it.
 * applyPage does the rebuild for whichever item is current, so it runs after every push; by item
 * type it sets the screen timeout, title bar, full screen mode and cover loading.
 */
package com.jb.ui.page;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.PageLayout;
import com.jb.book.layout.PageScroller;
import com.jb.book.layout.ReaderControl;
import com.jb.book.page.PageState;
import com.jb.book.page.PageView;
import com.jb.book.page.CurlView;
import com.jb.book.page.PageView3;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.cover.CoverQueue;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.menu.menuReading.tipmenu.M_ProgressBar;
import com.jb.ui.menu.themeSet.ThemeManager;
import com.jb.ui.page.dir_bm.BookMarkPage;
import com.jb.ui.page.dir_bm.CatalogPage;
import com.jb.ui.page.dir_bm.DirBmTabPage;

public final class PageSwitcher {
	private static PageSwitcher instance;
	/**
	 * Theme picked by the last loadBookPage call and passed to the reader view.
	 */
	private PageState currentTheme = null;

	/**
	 * Type 6 marks reader pages; applyPage uses it to hide the title, leave full screen and apply
	 * the app's own screen timeout. The view is wrapped in a new LinearLayout because
	 * HistoryItem.view holds a ViewGroup.
	 */
	private static HistoryItem wrapView(View view) {
		HistoryItem historyItem = new HistoryItem();
		historyItem.setTitle("");
		historyItem.setType((byte) 6);

		LinearLayout layout = new LinearLayout(GOBook.mainScreen.context,
				GOBook.mainScreen.attributes);
		layout.addView(view);
		historyItem.view = layout;
		return historyItem;
	}

	public static PageSwitcher getInstance() {
		if (instance == null) {
			instance = new PageSwitcher();
		}
		return instance;
	}

	public static void showCatalog() {
		// Builds a new tab page with tab 0 selected and loads the catalog. The catalog is kept in
		// mainScreen.catalogPage so that applyPage can select the reader's current page index in
		// it.
		HistoryItem item = new HistoryItem();
		item.setTitle(BookDatabase.getInstance().getBookName(
				ReaderControl.getInstance().bookId));
		item.setType((byte) 5);
		DirBmTabPage page = (DirBmTabPage) ((LayoutInflater) GOBook.instance
				.getSystemService("layout_inflater")).inflate(
				R.layout.page_dir_bm_tab, null);
		page.setSelectedTab(0);
		CatalogPage catalog = (CatalogPage) page.getCurrentView();
		catalog.loadCatalog();
		GOBook.mainScreen.catalogPage = catalog;
		item.view = page;
		page.setContentVisible(catalog.isEmpty());
		HistoryManager.getInstance().push(item);
		applyPage();
	}

	public static void showBookmark() {
		// Works like showCatalog but with tab 1. The bookmark list is published as
		// mainScreen.listAdapter instead of a catalog reference.
		HistoryItem item = new HistoryItem();
		item.setTitle(BookDatabase.getInstance().getBookName(
				ReaderControl.getInstance().bookId));
		item.setType((byte) 5);
		DirBmTabPage page = (DirBmTabPage) ((LayoutInflater) GOBook.instance
				.getSystemService("layout_inflater")).inflate(
				R.layout.page_dir_bm_tab, null);
		page.setSelectedTab(1);
		BookMarkPage marks = (BookMarkPage) page.getCurrentView();
		marks.loadBookmarks();
		item.view = page;
		GOBook.mainScreen.listAdapter = marks.getList();
		page.setContentVisible(marks.isEmpty());
		HistoryManager.getInstance().push(item);
		applyPage();
	}

	public static void applyPage() {
		HistoryItem localHistoryItem = HistoryManager.getInstance().current();
		// Nothing changes when the history has no current item.
		if (localHistoryItem == null) {
			return;
		}
		// Leaving a reader page closes the reading menu and restores originalScreenTimeout; a
		// reader page gets the timeout that applyScreenTimeout chooses.
		if (localHistoryItem.getType() != 6) {
			ReadingMenu.getInstance().dismiss();

			GOBook.setScreenOffTimeout(GOBook.getInstance(),
					GOBook.originalScreenTimeout);
		} else {
			GOBook.getInstance();
			GOBook.applyScreenTimeout(GOBook.getInstance());
		}
		// seekPending spares the menus for one pass only and is cleared here.
		if (M_ProgressBar.seekPending) {
			M_ProgressBar.seekPending = false;
		} else {
			GOBook.hideMenus();
		}
		// The screen is emptied before adding, because a view can have only one parent and the
		// screen shows one page at a time.
		GOBook.mainScreen.removeAllViews();
		System.gc();
		ViewGroup localViewGroup = localHistoryItem.view;
		if (localViewGroup != null) {
			try {
				// If adding fails, the method returns before the per-type setup and the final
				// postInvalidate.
				GOBook.mainScreen.addView(localViewGroup);
			} catch (Exception localException) {
				localException.printStackTrace();
				return;
			}
		}

		// Types with no case of their own, such as 1 or 3, show the title in full screen. Type 2
		// refreshes the bookcase, gives it touch focus and starts cover loading, and type 6 stops
		// cover loading.
		switch (localHistoryItem.getType()) {
		default:
			GOBook.instance.title.setVisibility(View.VISIBLE);
			GOBook.setFullScreen(true);
			break;
		case 2:
			GOBook.instance.title.setVisibility(View.VISIBLE);
			GOBook.mainScreen.bookcasePage.requestFocus();
			GOBook.mainScreen.bookcasePage.setFocusableInTouchMode(true);
			GOBook.mainScreen.bookcasePage.refreshBooks();
			GOBook.setFullScreen(true);
			CoverQueue.getInstance().startLoading();
			break;
		// Catalog and bookmark pages share type 5. A stored catalog is moved to the reader's
		// current page index, which is also saved in CatalogPage.count.
		case 5:
			CatalogPage.count = ReaderControl.getInstance().getPageIndex();
			if (GOBook.mainScreen.catalogPage != null) {
				GOBook.mainScreen.catalogPage.selectItem(CatalogPage.count);
			}
			GOBook.setFullScreen(true);
			break;
		case 6:
			GOBook.instance.title.setVisibility(View.GONE);
			GOBook.setFullScreen(false);
			CoverQueue.getInstance().stopLoading();
			break;
		case 7:
			GOBook.instance.title.setVisibility(View.GONE);
			GOBook.setFullScreen(true);
			if (GOBook.mainScreen.searchPage != null)
				GOBook.mainScreen.searchPage.bookList.refresh();
			break;
		// Types 8, 9 and 16 only hide the title and keep full screen.
		case 8:
		case 9:
		case 16:
			GOBook.instance.title.setVisibility(View.GONE);
			GOBook.setFullScreen(true);
		}
		GOBook.mainScreen.postInvalidate();
	}

	/**
	 * Builds the reader view for the book ReaderControl has open, pushes it as a type 6 item and
	 * shows it. The return type is com.jb.book.page.ReaderControl, a different class from the
	 * imported com.jb.book.layout.ReaderControl whose state is read here; every view built below
	 * is returned as that type.
	 */
	public final com.jb.book.page.ReaderControl loadBookPage() {

		ReaderControl readerControl = ReaderControl.getInstance();
		// create new theme from options
		if (Settings2.selectionEnd == 0) {
			this.currentTheme = ThemeManager.getInstance().getTheme(
					0, Settings2.pageStep);
		} else {
			this.currentTheme = ThemeManager.getInstance().getTheme(
					1, Settings2.pageRatio);
		}

		// Rect takes left, top, right and bottom. With marginRight 10, marginLeft 20, contentWidth
		// 300 and contentHeight 400, the box is (10, 20, 310, 420).
		Rect margins = new Rect(Settings2.marginRight, Settings2.marginLeft,
				Settings2.contentWidth + Settings2.marginRight,
				Settings2.contentHeight + Settings2.marginLeft);
		HistoryItem historyItem = null;
		com.jb.book.page.ReaderControl page = null;
		// setting new page based on scroll limit
		switch (Settings2.scrollLimit) {
		// scrollLimit must match the state ReaderControl holds: 2 and 0 cast it to PageLayout and
		// 1 to PageScroller, and a mismatch throws ClassCastException.
		case 2: {
			PageLayout pageState = (PageLayout) readerControl.getState();
			PageView3 view = new PageView3(GOBook.getInstance(), pageState,
					GOBook.getInstance(), this.currentTheme,
					Metrics.defaultWidth, Metrics.defaultHeight, margins,
					Settings2.fontSize, Settings2.lineSpacing,
					pageState.getStartPage(), pageState.getCurrentPage(),
					pageState.getEndPage(), readerControl.getFileType() == 2,
					ThemeManager.getInstance().typeface);
			// The view registers on the state object, so later changes to that state reach this
			// view.
			pageState.setListener(view);
			historyItem = wrapView(view);
			page = view;
			break;
		}
		case 1: {
			PageScroller pageState = (PageScroller) readerControl.getState();
			PageView view = new PageView(GOBook.getInstance(), pageState,
					GOBook.getInstance(), this.currentTheme,
					Metrics.defaultWidth, Metrics.defaultHeight, margins,
					Settings2.fontSize, Settings2.lineSpacing,
					pageState.getItems(), pageState.getIndex(),
					readerControl.getFileType() == 2,
					ThemeManager.getInstance().typeface);
			pageState.setPageController(view);
			historyItem = wrapView(view);
			page = view;
			break;
		}
		case 0: {
			PageLayout pageState = (PageLayout) readerControl.getState();
			CurlView view = new CurlView(GOBook.getInstance(), pageState,
					GOBook.getInstance(), this.currentTheme,
					Metrics.defaultWidth, Metrics.defaultHeight, margins,
					Settings2.fontSize, Settings2.lineSpacing,
					pageState.getStartPage(), pageState.getCurrentPage(),
					pageState.getEndPage(), readerControl.getFileType() == 2,
					ThemeManager.getInstance().typeface);

			pageState.setListener(view);
			historyItem = wrapView(view);
			page = view;
			break;
		}
		// Any other scrollLimit leaves historyItem and page null, and they are still pushed and
		// returned.
		default:
			break;
		}

		// applyPage must follow the push, since it always renders the current history item.
		HistoryManager.getInstance().push(historyItem);
		applyPage();

		return page;
	}
}
