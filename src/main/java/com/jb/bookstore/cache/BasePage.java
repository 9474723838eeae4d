/*
 * Abstract base for bookstore pages. Each page owns one network request, the Android views it
 * shows in the shared source frame, and loaded/loading/pendingUpdate flags that subclasses and
 * UI-thread tasks read. show2 calls the subclass's load on first use, or else re-attaches the kept
 * views, records a history entry and becomes PageNavigator's current page. Finished downloads
 * reach onTaskSuccess, which sends image bodies to the views and everything else to the subclass's
 * parseBody.
 */
package com.jb.bookstore.cache;

import android.view.View;
import android.view.ViewGroup;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.parser.FeedListener;
import com.jb.bookstore.ui.ResultListener;
import com.jb.bookstore.util.StreamUtils;
import com.jb.net.NetTaskManager;
import com.jb.net.Task;
import com.jb.net.TaskListener;
import com.jb.net.request.NetworkTask;

import java.io.IOException;
import java.util.List;

/**
 * 基页面（这是一个抽象类）
 */
public abstract class BasePage implements FeedListener, TaskListener {
	/* 页面内容访问任务 */
	protected Task requestClient = null;
	/* 服务连接和下载 */
	protected NetTaskManager downloader = null;
	/* 页面所包含的视图 */
	protected List views = null;
	/* 是否已加载数据 */
	protected boolean loaded = false;
	/* 数据是否正在被加载 */
	protected boolean loading = false;
	/* 待更新标志 */
	protected boolean pendingUpdate = false;
	/* 页面标题地址 */
	private String url = null;

	/**
	 * All pages share the NetTaskManager singleton as downloader. requestClient is later read by
	 * matchesSource, pushHistory and the subclasses' load.
	 */
	public BasePage(Task requestClient) {
		this.requestClient = requestClient;
		downloader = NetTaskManager.getInstance();
	}

	/** 处理返回的数据 */
	public void onResult2(Object object) {
	}

	/** 通知页面内的视图更新数据 */
	public final void notifyViews(Object data, byte type) {
		// Does nothing once releaseViews has set views to null. Only views implementing
		// ResultListener get the event.
		if (views != null) {
			int size = views.size();
			for (int i = 0; i < size; i++) {
				View view = (View) views.get(i);
				if (view instanceof ResultListener) {
					((ResultListener) view).onEvent(data, type);
				}
			}
		}
	}

	/** 打开链接，添加进下载队列 */
	public final void openRequest(String url, String source, byte type) {
		if (url == null || url.length() == 0) {
			return;
		}
		Task request = NetTaskManager.createTask(url, source);
		request.setType(type);
		// Requests of type 2 are not retryable; every other type may be retried.
		request.setRetryable(2 != type);
		request.setListener(this);
		// Set before enqueueing. ListUpdateTask reads it to decide whether a result updates
		// existing views or adds a new one.
		this.loading = true;
		downloader.enqueue(request);
	}

	/** 解析下载的数据 */
	protected boolean parseBody(NetworkTask task) {
		return false;
	}

	/** 加载页面 */
	protected void load() {

	}

	/* 下载结果处理方式 */
	@Override
	public final void onTaskSuccess(NetworkTask task) {
		// Results of cancelled tasks are dropped unparsed.
		if (task.task.isCancelled()) {
			return;
		}
		String tag = task.task.getTag();
		// The tag is matched against image MIME types. Those bodies go to the views on the UI
		// thread; anything else goes to parseBody.
		if (tag != null
				&& (tag.contains("image/jpeg") || tag.contains("image/png") || tag
						.contains("image/x-icon"))) {
			byte[] data = null;
			try {
				data = StreamUtils.readAllBytes(task.stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A read failure leaves data null, so no image update is posted.
			if (data != null) {
				Bookstore.getInstance().runOnUiThread(
						new PageImageUpdateTask(this, task.task, data));
			}
		} else {
			parseBody(task);
		}
	}

	/* 根据数据添加视图 */
	protected void addItemView(Object data) {
	}

	/** 以下载任务配置启动下载 */
	public void startDownload(String url, String formate) {
	}

	/** 匹配来源 */
	public final boolean matchesSource(String url) {
		return requestClient == null ? false : requestClient.getUrl().equals(
				url);
	}

	/** 是否在脱机模式 */
	public static boolean isOfflineMode() {
		return 2 == NetTaskManager.checkNetworkType();
	}

	/** 获取页面类型 */
	protected abstract byte getType();

	public final void setUrl(String url) {
		this.url = url;
	}

	public final boolean show2() {
		// The first call runs load, which builds and attaches views itself. A loaded page with no
		// views shows nothing. Otherwise the kept views are attached again.
		if (!loaded) {
			load();
		} else if (views == null || views.size() == 0) {
			// 没有需要显示的信息
		} else {
			hideCurrentPage();
			ViewGroup parent = Bookstore.getSourceFrame();
			int size = views.size();
			for (int i = 0; i < size; i++) {
				View view = (View) views.get(i);
				view.setVisibility(View.VISIBLE);
				parent.addView(view);
			}

			pushHistory();
			PageNavigator.getInstance().setCurrentPage(this);
		}
		// True on every path, so openPage counts any cached page it finds as opened.
		return true;
	}

	/** 添加历史页面链接 */
	protected final void pushHistory() {
		// The title URL goes into the entry's label slot. goBack passes it back through openPage
		// to setUrl.
		HistoryEntry hold = new HistoryEntry(requestClient.getUrl(),
				requestClient.getTag(), getType(), url);
		PageNavigator.getInstance().pushEntry(hold);
	}

	/** 缓存页面 */
	protected void cachePage() {
		PageNavigator.getInstance().cachePage(this);
	}

	/** 后退操作 */
	public final boolean goBack() {
		ViewGroup parent = Bookstore.getSourceFrame();

		int count = parent.getChildCount();
		// Several children mean views were stacked (DownloadPage.addItemView does this while its
		// page is current), so back removes the topmost. One child means back moves to the
		// previous history entry.
		if (count > 1) {
			View view = parent.getChildAt(count - 1);
			parent.removeViewAt(count - 1);
			views.remove(view);
			return true;
		} else if (count == 1) {
			PageNavigator navigator = PageNavigator.getInstance();
			HistoryEntry entry = navigator.popEntry();
			if (entry != null) {
				navigator.openPage(entry.url, entry.source, entry.type,
						entry.label);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/** 隐藏当前显示的页面 */
	protected final void hideCurrentPage() {
		BasePage page = PageNavigator.getInstance().getCurrentPage();
		// Only a different current page is hidden and cached. If this page is already current, its
		// views stay in the frame.
		if (!this.equals(page)) {
			ViewGroup parent = Bookstore.getSourceFrame();
			if (page != null) {
				List pageViews = page.views;
				if (pageViews != null) {
					int size = pageViews.size();
					for (int i = 0; i < size; i++) {
						((View) pageViews.get(i))
								.setVisibility(View.GONE);
					}
				}
				page.cachePage();
			}
			parent.removeAllViews();
		}
	}

	/**
	 * 释放对视图对象的引用
	 */
	public final void releaseViews() {
		// Afterwards notifyViews and PageImageUpdateTask find no views and do nothing.
		if (views != null) {
			views.clear();
			views = null;
		}
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public void onTaskEvent(NetworkTask writeTask, byte status) {
	}

	@Override
	public void onFailure(byte code) {
	}

	@Override
	public void onResult(Object data) {
	}
}
