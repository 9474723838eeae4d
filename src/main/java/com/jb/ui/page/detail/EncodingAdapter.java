package com.jb.ui.page.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gobook.R;

/**
 * 编码列表的Adapter, 可以显示每种编码的文字预览
 * 
 *
 */
final class EncodingAdapter extends BaseAdapter {
	/**
	 * 所属的编码选择菜单
	 */
	private EncodingDialog owner = null;

	
    /**
     * 构造
     * @param owner  被绑定的编码选择菜单
     */
    EncodingAdapter(EncodingDialog owner) {
    	this.owner = owner;
    }

    /**
     * Returns the total number of items in the list. 
     * @return The total number of items
     */
    public final int getCount(){
        // The count comes from encodingCount, set once when the dialog was built.
        return owner.encodingCount;
    }

    /**
     * Returns the item at the given position.
     * @param position The index of the item to return
     * @return The item at the given position.
     */  
    public final Object getItem(int position){
        // Returns the position, not the encoding name.
        return position;
    }

    /**
     * Gets the id of the item at the given position.
     * @param position The index of the item to return
     * @return The id of the item at the given position.
     */
    public final long getItemId(int position){
        return position;
    }

    /**
     * Gets the View of the item at the given position.
     * @param position The index of the item to return
     * @return The View of the item at the given position.
     */
    public final View getView(int position, View convertView,
          ViewGroup parent) {
    	// A new row is inflated on every call; convertView is not reused.
    	LayoutInflater factory = (LayoutInflater)owner.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    	RelativeLayout convert = (RelativeLayout)factory.inflate(R.layout.my_encode_spinner, null, false);
    	convert.setClipChildren(false);
    	TextView encode = (TextView)convert.findViewById(R.id.encodeName);
    	encode.setTextColor(Color.DKGRAY);
    	// The encoding name is shown with a colon, e.g. "UTF-8:".
    	encode.setText((String)owner.encodings.get(position) + ":");
    	TextView text = (TextView)convert.findViewById(R.id.encode_text);
    	text.setTextColor(Color.DKGRAY);
    	// Relies on the preview list having the same order as encodings.
    	text.setText((String)owner.preview.get(position));
        return convert;
    }
}
