package com.jb.bookstore.cache;

/**
 * 历史记录项
 */
public final class HistoryEntry {

	/** 标准属性 */
	public String url = null;
	public String source = null;
	public String label = null;
	public byte type = 0;

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            页面地址
	 * @param source
	 *            任务标签
	 * @param label
	 *            页面标题地址
	 * @param type
	 *            页面类型
	 */
	public HistoryEntry(String url, String source, byte type, String label) {
		// Argument order is url, source, type, label. This differs from the field order, so check
		// callers when changing it.
		this.url = url;
		this.source = source;
		this.type = type;
		this.label = label;
	}
}
