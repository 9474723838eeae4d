package com.jb.ui.page.detail;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.gobook.R;

/**
 * 选项选择菜单的List Adapter
 * 
 *
 */
final class SearchOptionAdapter extends BaseAdapter {
	/**
	 * 所属选项选择菜单
	 */
	private SearchMenu menu = null;
	/**
	 * 菜单条目
	 */
	private String[] options = null;
	
    /**
     * Constructor
     * @param menu  the SearchMenu to be associated with.
     */
    SearchOptionAdapter(SearchMenu menu) {
    	this.menu = menu;
    	
    	// This order must match the case indexes in SearchMenuListener: 0 is Google search, 1 is
    	// Wikipedia and 2 is Google translate.
    	options = new String[] {menu.context.getString(R.string.search_google),
    			menu.context.getString(R.string.search_wiki),
    			menu.context.getString(R.string.translate_google)};
    }

    /**
     * Returns the total number of items in the list.
     * @return The total number of items
     */
    public final int getCount() {
        return options.length;
    }

    /**
     * Returns the item at the given position.
     * @param position The index of the item to return
     * @return The item at the given position.
     */
    public final Object getItem(int position){
        return options[position];
    }

    /**
     * Gets the id of the item at the given position.
     * @param position The index of the item to return
     * @return The id of the item at the given position.
     */
    public final long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    /**
     * Gets the View of the item at the given position.
     * @param position The index of the item to return
     * @return The View of the item at the given position.
     */
    public final View getView(int position, View convertView,
        ViewGroup parent) {
    	// convertView is ignored, so every row builds a new TextView with fixed height, padding
    	// and text size.
    	TextView option = new TextView(menu.context);
    	option.setHeight(80);
    	option.setGravity(Gravity.CENTER_VERTICAL);
    	option.setTextColor(Color.BLACK);
    	option.setPadding(20, 0, 0, 0);
    	option.setText(options[position]);
    	option.setTextSize(20);
    	
    	return option;
    }
}
