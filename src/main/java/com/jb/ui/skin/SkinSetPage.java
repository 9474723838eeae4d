package com.jb.ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 皮肤背景选择
 * 
 **/
public class SkinSetPage extends GridView {

	/**
	 * After setSkins this is the same list object as SkinManager.skinList; the adapter and the
	 * click listener index into it by position.
	 */
	ArrayList skins = new ArrayList();
	private SkinAdapter adapter;

	public SkinSetPage(Context context, AttributeSet set) {
		super(context, set);
		this.setOnItemClickListener(new SkinItemClickListener(this));
	}

	/**
	 * 刷新UI
	 * 
	 */
	public final void refresh() {
		// Requires setSkins to have run first, because adapter is null until then.
		adapter.notifyDataSetChanged();
		invalidate();
	}

	/**
	 * 
	 * 传进来皮肤的列表
	 * 
	 * @param skins
	 *            皮肤列表
	 */
	public final void setSkins(ArrayList skins) {
		this.skins = skins;
		adapter = new SkinAdapter(this, getContext());
		setAdapter(adapter);
	}
}
