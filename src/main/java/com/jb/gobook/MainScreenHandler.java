/*
 * Dispatches the main screen's messages: tip dialogs (2), toasts (3), loading progress (4, 5),
 * bookcase refreshes (6, 8, 39), an alert (7), page switches, the reader page (37), catalog
 * flushing (38), a network-error toast (40) and search reset (41). Each page switch builds a page,
 * wraps it in a HistoryItem with a type code, pushes it on the HistoryManager and applies it
 * through PageSwitcher. The types used are 2 for the bookcase, 7 search, 8 help, 9 system settings
 * and 16 skin.
 */
package com.jb.gobook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.jb.book.page.ReaderControl;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.page.PageSwitcher;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.dir_bm.HelpTabPage;
import com.jb.ui.page.detail.ActionDialog;
import com.jb.ui.page.searchbook.Page_Search;
import com.jb.ui.skin.SkinActivity;

final class MainScreenHandler extends Handler {

	private MainScreen screen;

	MainScreenHandler(final MainScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void handleMessage(final Message msg) {
		Bundle data = null;
		switch (msg.what) {

		case 2: {
			data = msg.getData();
			if (screen.tipDialog != null) {
				screen.tipDialog.cancel();
				screen.tipDialog = null;
			}
			// The screen's context must be an Activity. When that activity has a parent, the
			// dialog is built on the parent instead.
			Activity parent = ((Activity) screen.getContext()).getParent();
			Context context = parent == null ? screen.getContext() : parent;
			String title = screen.getContext().getString(R.string.warm_hint);
			String tip = data.getString("tipStr");
			String leftStr = data.getString("leftStr");
			String rightStr = data.getString("rightStr");
			int leftCode = data.getInt("leftCode");
			int rightCode = data.getInt("rightCode");
			data.getString("eventInfo");
			screen.tipDialog = new ActionDialog(context, title, tip, leftStr,
					rightStr, leftCode, rightCode);
			screen.tipDialog.show();
			screen.postInvalidate();
			break;
		}

		case 3:
			data = msg.getData();
			screen.toast.setDuration(data.getInt("time"));
			screen.toast.setText(data.getString("message"));
			screen.toast.show();
			break;

		case 4:
			data = msg.getData();
			// Needs the Bundle keys listenerId and messageId, where messageId is a string resource
			// id.
			screen.loadingDialog.showProgress(data.getInt("listenerId"),
					screen.getContext().getString(data.getInt("messageId")));
			break;

		case 5:
			screen.loadingDialog.dismiss();
			break;

		case 6:
			// Cases 6, 8, 39 and 41 assume bookcasePage or searchPage is already set; only case 38
			// checks its page for null.
			screen.bookcasePage.refreshGroupView();
			break;

		case 7: {
			String text = (String) msg.obj;
			Context context = screen.getContext();
			// msg.obj must be the alert text. The alert cannot be cancelled, so only its button
			// closes it.
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.warm_hint))
					.setMessage(text)
					.setPositiveButton(context.getString(R.string.enter),
							new MainScreenClickListener(screen))
					.setCancelable(false).show();
			break;
		}
			
		case 8:
			screen.bookcasePage.updateCurrentPage();
			break;

		// 设置"书架"页
		case 33:
			PageSwitcher.getInstance();
			MainScreen owner = screen.self;
			// Each time, a new bookcase page replaces the old reference, built from the screen's
			// own context and attributes.
			owner.bookcasePage = new Page_bookcase(owner.context,
					owner.attributes);
			Page_bookcase bookcase = owner.bookcasePage;
			HistoryItem item = new HistoryItem();
			item.setTitle("");
			item.setType((byte) 2);
			item.view = bookcase;
			HistoryManager.getInstance().push(item);
			PageSwitcher.applyPage();
			break;


		// 设置"目录"页
		case 34:
			PageSwitcher.getInstance();
			PageSwitcher.showCatalog();
			break;

			// 设置"书签"页
		case 35:
			PageSwitcher.getInstance();
			PageSwitcher.showBookmark();
			break;

		case 36:
			PageSwitcher.getInstance();
			HistoryItem item00 = new HistoryItem();
			item00.setTitle(GOBook.getInstance().getString(R.string.search));
			item00.setType((byte) 7);
			LayoutInflater inflater = (LayoutInflater)GOBook.instance
			.getSystemService(GOBook.LAYOUT_INFLATER_SERVICE);
			
			// Inflated with a null root, so the page gets no layout params from a parent.
			// setupViews runs before the page is stored and pushed.
			Page_Search page = (Page_Search)inflater.inflate(R.layout.page_search, null);
			page.setupViews();
			GOBook.mainScreen.searchPage = page;
			item00.view = page;
			HistoryManager.getInstance().push(item00);
			PageSwitcher.applyPage();
			break;

		case 37:
			// The reader page built by PageSwitcher is handed to the activity.
			ReaderControl pageID = PageSwitcher
					.getInstance().loadBookPage();
			GOBook.instance.setReader(pageID);
			break;

		case 38:
			if (screen.catalogPage != null) {
				screen.catalogPage.flushItems();
			}
			break;

		case 39:
			screen.bookcasePage.refreshAdapter();
			break;

		case 40:
			Toast t = Toast.makeText(screen.context, GOBook.getInstance()
					.getString(R.string.net_error), Toast.LENGTH_SHORT);
			t.show();
			break;
			
		case 41:
			screen.searchPage.reset();
			break;

		case 49:
			PageSwitcher.getInstance();
			HistoryItem item25 = new HistoryItem();
			item25.setTitle(GOBook.getInstance().getString(R.string.menu_help));
			item25.setType((byte) 8);
			LayoutInflater inflater2 = (LayoutInflater)GOBook.instance
			.getSystemService(GOBook.LAYOUT_INFLATER_SERVICE);

			
			HelpTabPage page_help_tab = (HelpTabPage)inflater2.inflate(R.layout.page_help_tab, null);
			page_help_tab.selectTab(1);
			item25.view = page_help_tab;
			HistoryManager.getInstance().push(item25);
			PageSwitcher.applyPage();
			break;

		case 50:
			PageSwitcher.getInstance();
			HistoryItem item20 = new HistoryItem();
			item20.setType((byte) 9);
			LayoutInflater inflater1 = (LayoutInflater)GOBook.instance
			.getSystemService(GOBook.LAYOUT_INFLATER_SERVICE);
			
			SystemSetPage ssp = (SystemSetPage) inflater1.inflate(R.layout.page_systemset, null);
			GOBook.mainScreen.systemSetPage = ssp;

			item20.view = ssp;
			HistoryManager.getInstance().push(item20);
			PageSwitcher.applyPage();
			break;

		case 51:
			PageSwitcher.getInstance();
			HistoryItem item21 = new HistoryItem();
			item21.setType((byte) 16);
			LayoutInflater inflater3 = (LayoutInflater)GOBook.instance
			.getSystemService(GOBook.LAYOUT_INFLATER_SERVICE);
			
			SkinActivity sa = (SkinActivity)inflater3.inflate(R.layout.page_skin_set, null);
			sa.initSkinViews();
			GOBook.mainScreen.skinPage = sa;
			item21.view = sa;
			HistoryManager.getInstance().push(item21);
			PageSwitcher.applyPage();
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
}
