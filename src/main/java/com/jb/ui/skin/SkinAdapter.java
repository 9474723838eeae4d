/*
 * Adapter that draws each entry of its page's skins list as a thumbnail, a name in the skin-name
 * color and a mark on the selected cell. It reads the page list on every call, so changes show
 * only after notifyDataSetChanged, which the page's refresh issues.
 */
package com.jb.ui.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.gobook.R;

/**
 * 皮肤适配器类
 *
 */
final class SkinAdapter extends BaseAdapter {
    private SkinSetPage skinSetPage;
    private LayoutInflater inflater;
    public SkinAdapter(SkinSetPage skinSetPage, Context context) {
        super();
        this.skinSetPage = skinSetPage;
        inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return skinSetPage.skins.size();
    }

    public final Object getItem(int position) {
        // Items are identified by position only; getView reads the SkinInfo from the page list
        // itself.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(final int position, View convertView,ViewGroup parent) {
        final View itemView;
        if(convertView == null) {
            itemView = inflater.inflate(R.layout.item_skin_thumbnai, null);
        } else {
            itemView = convertView;
        }
        SkinInfo si = (SkinInfo) skinSetPage.skins.get(position);
        ImageView thumbnail = (ImageView)itemView.findViewById(R.id.skinImage);
        Bitmap thumb = si.getThumbnail();
        // A null thumbnail leaves whatever image a recycled row already had.
        if(thumb != null) {
            thumbnail.setImageBitmap(thumb);
        }
        TextView name = (TextView) itemView.findViewById(R.id.skinName);
        name.setTextColor(SkinColors.skinpageSkinNameColor);
        name.setText(si.getName());
        ImageView mark = (ImageView) itemView.findViewById(R.id.skinMark);
        // SkinManager.currentSkinIndex is set by the item click listener before it refreshes the
        // grid.
        if(SkinManager.currentSkinIndex == position){
            mark.setVisibility(View.VISIBLE);
        }else{
            mark.setVisibility(View.GONE);
        }
        return itemView;
    }
}
