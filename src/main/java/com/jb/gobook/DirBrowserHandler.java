/*
 * Runs the directory browser's UI updates for messages from its worker tasks: folder loaded (1),
 * import finished (2), scan progress (3), a found book (4) and list ready (5). It reads the
 * browser's fields directly, so the sender must set them before sending. Unknown codes are
 * ignored.
 */
package com.jb.gobook;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jb.data.BookInfo;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.importer.DirListAdapter;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.skin.SkinColors;

import java.util.List;

final class DirBrowserHandler extends Handler {

	private DirBrowser browser;

	DirBrowserHandler(final DirBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	public final void handleMessage(final Message msg) {
		byte importType = 0;
		String importReport = null;
		switch (msg.what) {
		// 完成读取目录
		case 1:
			browser.pathTextView.setText(" " + browser.currentPath);
			browser.adapter.notifyDataSetChanged();
			if (View.VISIBLE == browser.progressBar.getVisibility()) {
				browser.progressBar.setVisibility(View.GONE);
			}
			break;
		// 完成导入
		case 2:
			browser.pathTextView.setText(browser
					.getString(R.string.finish_import));

			// 添加所有书后，判断
			if (browser.importIndex > 1) {
				importReport = String.format(browser
						.getString(R.string.total_import1),
						Integer.valueOf(browser.importIndex));
			} else if (1 == browser.importIndex) {
				importReport = String.format(browser
						.getString(R.string.total_import2),
						Integer.valueOf(browser.importIndex));
			} else if (-1 == browser.importIndex) {
				importReport = browser.getString(R.string.import_nobook_import);
			} else {
				importReport = browser.getString(R.string.books_exist);
			}

			Toast.makeText(browser, importReport, Toast.LENGTH_SHORT).show();
			importType = HistoryManager.getInstance().current()
					.getType();
			// Type 2 is the bookcase history entry and 7 the search entry. For 7, message 36 is
			// sent, which pushes a new search page, and the bookcase is then reloaded only if it
			// exists. Page type 0 reloads all books; page type 1 reapplies the page type with a
			// forced refresh.
			if (2 == importType) {
				switch (Page_bookcase.pageType) {

				case 0:
					GOBook.mainScreen.bookcasePage.styleGroup.bookManager.reloadAll();
					break;

				case 1:
					GOBook.mainScreen.bookcasePage.setPageType(
							Page_bookcase.pageType, true);
					break;
				}
			} else if (7 == importType) {
				GOBook.mainScreen.sendMessageId(36);
				if (null != GOBook.mainScreen.bookcasePage) {
					switch (Page_bookcase.pageType) {

					case 0:
						GOBook.mainScreen.bookcasePage.styleGroup.bookManager
								.reloadAll();
						break;

					case 1:
						GOBook.mainScreen.bookcasePage.setPageType(
								Page_bookcase.pageType, true);
						break;
					}
				}
			}

			Page_bookcase.saveBookChanges();
			browser.finish();
			break;

		case 3:
			// The poll thread sends this every 100 ms while scanning and once more afterwards.
			// Only a message seen with scanning false finishes the scan view.
			if (!browser.scanning) {
				browser.scanDirText.setText("" + browser.dirCount);
				browser.scanFileText.setText("" + browser.fileCount);
				browser.scanToast.cancel();
				// With no results, the import button is disabled and dimmed; otherwise the browser
				// enters import mode.
				if (0 == browser.items.size()) {
					browser.buttonLayout01.setVisibility(View.VISIBLE);
					browser.buttonLayout02.setVisibility(View.GONE);
					browser.batchImportButton.setClickable(false);
					browser.batchImportButton.setTextColor(-723724);
				} else {
					browser.enterImportMode();
				}
			} else {
				browser.scanToast.show();
				browser.scanDirText.setText("" + browser.dirCount);
				browser.scanFileText.setText("" + browser.fileCount);
			}
			break;
			
		// 添加书
		case 4:
			// A null obj adds nothing, but the button is still enabled.
			if (null != msg.obj) {
				browser.adapter.addItem((BookInfo) msg.obj);
			}
			if (!browser.batchImportButton.isClickable()) {
				browser.batchImportButton.setClickable(true);
				browser.batchImportButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
			}
			browser.adapter.notifyDataSetChanged();
			break;

		// 添加结束
		case 5:
			browser.pathTextView.setText(" " + browser.currentPath);

			browser.items.clear();
			// msg.obj must be a List of the folder's entries; it replaces the old items before the
			// list is rebuilt and scrolled to the top.
			browser.items.addAll((List) msg.obj);

			((DirListAdapter) browser.listView.getAdapter())
					.notifyDataSetChanged();

			browser.scanning = false;
			browser.refreshList();
			browser.updateButtonStates();
			browser.addParentItem();
			browser.adapter.notifyDataSetChanged();
			browser.setSelection(0);

			if (View.VISIBLE == browser.progressBar.getVisibility()) {
				browser.progressBar.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
