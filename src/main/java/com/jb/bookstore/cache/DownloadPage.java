/*
 * Page that shows a feed and starts book downloads from it. load enqueues the page's own request.
 * parseBody accepts only Atom XML and hands the stream to FeedParser with this page as listener;
 * results become views through UI-thread tasks. Download and network callbacks are reported as
 * toasts, or, when the bookshelf page is current, as status events to its views.
 */
package com.jb.bookstore.cache;

import android.view.View;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.BookstoreLauncher;
import com.jb.bookstore.parser.FeedParser;
import com.jb.bookstore.download.DownloadListener;
import com.jb.bookstore.download.DownloadManager;
import com.jb.bookstore.opds.model.Feed;
import com.jb.bookstore.ui.ViewFactory;
import com.jb.net.Task;
import com.jb.net.request.NetworkTask;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public final class DownloadPage extends BasePage implements DownloadListener {
	public DownloadPage(Task requestParams) {
		super(requestParams);
		views = new ArrayList(2);
	}

	/* 当前页面为书架时在UI线程中通知其状态，否则提示无法打开 */
	private void reportStatus(byte type) {
		BasePage page = PageNavigator.getInstance().getCurrentPage();
		if (page != null
				&& (3 == page.getType())
				&& page.requestClient.getUrl().equals(
						"local://bookstore")) {
			Bookstore.getInstance().runOnUiThread(
					new PageOpenTask(this, page, type));
		} else {
			showOpenError();
		}
	}

	private void showOpenError() {
		Bookstore.getInstance().runOnUiThread(new OpenFailedToastTask(this));
	}

	@Override
	protected final byte getType() {
		return 1;
	}

	@Override
	public final void onResult(Object result) {
		// 返回结果为Feed对象时更新页面
		if (result instanceof Feed) {
			Feed fd = (Feed) result;
			Bookstore.getInstance()
					.runOnUiThread(new ListUpdateTask(this, fd));
		}
	}

	/* 错误提示用户 */
	@Override
	public final void onFailure(byte errorType) {
		// Error type 1 shows the toast, type 2 reports status 3 to the shelf, and other types are
		// ignored.
		if (1 == errorType) {
			showOpenError();
		} else if (2 == errorType) {
			reportStatus((byte) 3);
		}
	}

	@Override
	public final void onTaskEvent(NetworkTask socket, byte status) {
		super.onTaskEvent(socket, status);
		// Only tasks of type 1 are handled: status 2 reports status 4 to the shelf, and status 1
		// shows the toast.
		if (1 == socket.task.getType()) {
			if (2 == status) {
				reportStatus((byte) 4);
			} else if (1 == status) {
				showOpenError();
			}
		}
	}

	/* 解析下载的数据 */
	@Override
	protected final boolean parseBody(NetworkTask task) {
		boolean success = true;
		// Anything not tagged as Atom XML is reported to the shelf with status 3 and returns
		// false.
		if (!task.task.getTag().contains("application/atom+xml")) {
			reportStatus((byte) 3);
			success = false;
		} else {
			DataInputStream dis = task.stream;
			new FeedParser(dis, this, requestClient.getUrl());
		}
		return success;
	}

	@Override
	public final void onComplete(String path) {
	}

	/* 下载出错后的处理 */
	@Override
	public final void onError(String componentUrl, String errorMessage) {
		Bookstore.getInstance().runOnUiThread(new RetryTask(this));
	}

	/* 文件开始下载后的处理 */
	@Override
	public final void onStart() {
		BasePage currentPage = PageNavigator.getInstance().getCurrentPage();
		if (currentPage != null && this.requestClient != null
				&& this.views != null) {
			Task currentRequest = currentPage.requestClient;
			// The toast shows only while the source frame is shown and this request matches the
			// current page's.
			if (Bookstore.getInstance().sourceShown
					&& this.requestClient.isSameRequest(currentRequest)) {
				Bookstore.getInstance()
						.runOnUiThread(new DownloadingToastTask(this));
			}
		}
	}

	/* 加载页面：提交下载任务 */
	@Override
	protected final void load() {
		// loaded is set at once, so show2 will not enqueue the request again.
		requestClient.setListener(this);
		downloader.enqueue(requestClient);
		loaded = true;
	}

	/* 添加数据对应的视图 */
	@Override
	public final void addItemView(Object item) {
		if (views != null) {
			View view = ViewFactory.createView(item, this);
			views.add(view);
			// The frame is cleared only when another page is current. While this page is current,
			// the new view stacks over earlier ones.
			hideCurrentPage();
			Bookstore.getSourceFrame().addView(view);
		}
	}

	/* 添加下载任务 */
	@Override
	public final void startDownload(String resUrl, String format) {
		// Both this page and a BookstoreLauncher get the download callbacks.
		List listeners = new ArrayList();
		listeners.add(this);
		listeners.add(new BookstoreLauncher());
		DownloadManager.getInstance().addTask(resUrl, format,
				"/GOBook/bookstore/", listeners);
	}

	/* 文件停止下载后的处理 */
	@Override
	public final void onStop() {
		Bookstore.getInstance().runOnUiThread(new ReloadTask(this));
	}

	@Override
	public final void onResult2(Object object) {
		addItemView(object);
	}
}
