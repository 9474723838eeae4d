/*
 * A focusable grid of menu entries. It builds a MenuAdapter around itself and installs a
 * MenuItemClickListener. Entries are kept in the public items list, which addItem fills and
 * refresh redisplays.
 */
package com.jb.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class MMenuBar4 extends GridView
{
	public List items = new ArrayList();
	private MenuAdapter adapter;
	
	public MMenuBar4(Context context, AttributeSet attrs) {		
		 super(context, attrs);        
		adapter = new MenuAdapter(this);
		this.setAdapter(adapter);
		setFocusable(true);
  
		this.setOnItemClickListener(new MenuItemClickListener(this));
	}
	
	public final void refresh()
	{
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * This only appends a MenuItem with a null tag to items. Call refresh afterwards so the
	 * adapter is notified and the grid redraws.
	 */
	public final void addItem(int itemId, MenuIcon menuIcon, int textResId, int iconResid) {
		 MenuItem menuItem = new MenuItem();
		 menuItem.id = itemId;
		 menuItem.icon = menuIcon;
		 menuItem.textResId = textResId;
		 menuItem.iconResId = iconResid;
		 menuItem.tag = null;
		 items.add(menuItem);
	 }
	
	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
}
