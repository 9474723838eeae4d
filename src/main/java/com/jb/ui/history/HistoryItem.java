/*
 * One history entry: a title, an attached view, and a byte type that HistoryManager matches on to
 * find, replace and reorient entries.
 */
package com.jb.ui.history;

import android.view.ViewGroup;

/** 描述历史信息
 *  
 */
public final class HistoryItem {
	private String title = null;
	private byte type = 0;
	public ViewGroup view = null;

	public HistoryItem() {

	}

	public final byte getType() {
		return type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
}
