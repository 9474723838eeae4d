/*
 * Singleton tracking the current page, a history stack of HistoryEntry records with a position
 * index, and a cache of up to five hidden pages. openPage reuses a cached page with a matching
 * request URL, or else creates one by type; showing a page pushes history. popEntry and pushEntry
 * share skipPush, so reopening a page while going back does not push it again.
 */
package com.jb.bookstore.cache;

import com.jb.bookstore.Bookstore;
import com.jb.net.NetTaskManager;
import com.jb.net.Task;

import java.util.ArrayList;
import java.util.List;

public final class PageNavigator {
	private static PageNavigator instance = null;
	/* 当前页面 */
	private BasePage currentPage = null;
	/* 历史页面栈 */
	private List pageStack = null;
	/* 当前历史记录位置 */
	private int historyIndex;
	/* 最多缓存5个页面 */
	private static final int PAGE_CACHE_SIZE = 5;
	/* 最近新加载的页面缓存 */
	private List cachedPages = null;
	/* 下一次添加历史记录时是否跳过 */
	private boolean skipPush = false;

	private PageNavigator() {
		pageStack = new ArrayList(PAGE_CACHE_SIZE);
		cachedPages = new ArrayList(PAGE_CACHE_SIZE);
	}

	public static PageNavigator getInstance() {
		// Created lazily. clearAll sets instance to null, so the next call builds a fresh
		// navigator.
		if (instance == null) {
			instance = new PageNavigator();
		}
		return instance;
	}

	/** 设置当前页面 */
	public final void setCurrentPage(BasePage page) {
		currentPage = page;
		String url = page.getUrl();
		if (url == null) {
			Bookstore.getInstance().setTitleMode(1, null);
		} else {
			Bookstore.getInstance().setTitleMode(2, url);
		}
	}

	/** 添加历史页面 */
	public final void pushEntry(HistoryEntry entry) {
		// skipPush, set by popEntry, swallows exactly the next push.
		if (entry == null || skipPush) {
			skipPush = false;
			return;
		}

		int size = pageStack.size();
		// Entries after the current position are dropped first. Example: [A,B,C] at index 1,
		// pushing D gives [A,B,D] at index 2.
		for (int i = historyIndex + 1; i < size; i++) {
			pageStack.remove(historyIndex + 1);
		}

		pageStack.add(entry);

		historyIndex = pageStack.size() - 1;
	}

	/** 打开一个新页面 */
	public final boolean openPage(String url, String source, byte type,
			String imgUrl) {
		boolean success = false;
		if (url == null || url.length() == 0) {
			return false;
		}
		if (currentPage == null || !currentPage.matchesSource(url)) {
			BasePage page = null;
			int size = cachedPages.size();
			for (int i = 0; i < size; i++) {
				BasePage element = (BasePage) cachedPages.get(i);
				if (element.matchesSource(url)) {
					page = element;
					cachedPages.remove(element);
					break;
				}
			}

			if (page != null) {
				success = page.show2();
			}
		} else {
			success = true;
		}

		if (!success) {
			// Reached only when no current or cached page matches. Types 3, 1 and 2 give
			// BookStackPage, DownloadPage and ExternalPage; other types fail.
			Task task = NetTaskManager.createUrgentTask(url, source);
			BasePage page;
			switch (type) {
			case 3:
				BookStackPage bookStackPage = new BookStackPage(task);
				page = bookStackPage;
				break;
			case 1:
				DownloadPage downloadPage = new DownloadPage(task);
				page = downloadPage;
				break;
			case 2:
				ExternalPage externalPage = new ExternalPage(task);
				page = externalPage;
				break;
			default:
				page = null;
				break;
			}
			if (page == null) {
				success = false;
			} else {
				page.setUrl(imgUrl);
				page.show2();
				success = true;
			}
		}
		return success;
	}

	/** 获取当前页面 */
	public final BasePage getCurrentPage() {
		return currentPage;
	}

	/** 缓存新建立的BasePage实例 */
	public final void cachePage(BasePage page) {
		if (!cachedPages.contains(page)) {
			cachedPages.add(page);
			// 超出的部分进行销毁
			if (cachedPages.size() > PAGE_CACHE_SIZE) {
				int elements = cachedPages.size() - PAGE_CACHE_SIZE;
				for (int i = 0; i < elements; i++) {
					BasePage p = (BasePage) cachedPages.remove(0);
					p.releaseViews();
				}
				System.gc();
			}
		}
	}

	/** 后退操作 */
	public final HistoryEntry popEntry() {
		// At index 0 the index stays 0 and null is returned, so goBack reports false.
		historyIndex--;
		if (historyIndex < 0) {
			historyIndex = 0;
		} else {
			skipPush = true;
			return (HistoryEntry) pageStack.get(historyIndex);
		}
		return null;
	}

	/** 释放所有页面 */
	public final void clearAll() {
		if (currentPage != null) {
			currentPage.releaseViews();
			currentPage = null;
		}
		instance = null;
		int size = cachedPages.size();
		for (int i = 0; i < size; i++) {
			BasePage p = (BasePage) cachedPages.get(i);
			p.releaseViews();
		}
		cachedPages.clear();
		pageStack.clear();
		System.gc();
	}
}
