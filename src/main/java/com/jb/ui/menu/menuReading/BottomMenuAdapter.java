package com.jb.ui.menu.menuReading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

/**
 * Supplies one icon cell for each entry of the menu's items list. The cell at the menu's
 * selectedIndex shows its selection background, and the touch listener sets that index and asks
 * for a refresh.
 */
final class BottomMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BottomMenu_R menu;

    public BottomMenuAdapter(BottomMenu_R bottomMenu_R) {
        this.menu = bottomMenu_R;
        inflater = (LayoutInflater) bottomMenu_R.getContext().getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return menu.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Items are not served through the adapter; callers read menu.items directly.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled cell keeps its inflated layout, and only its icon and highlight are reset
        // below.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_menubar, null, false);
        }
        ((ImageView) itemView.findViewById(R.id.item_image)).setImageDrawable(SkinManager.getBitmapDrawable(menu.context, ((MenuItem2) menu.items.get(position)).iconName, ((MenuItem2) menu.items.get(position)).iconId));
        ImageView selBg = (ImageView) itemView.findViewById(R.id.item_sel_bg);
        // The skin background is reapplied on each call, so a skin change shows on the next
        // refresh.
        selBg.setBackgroundDrawable(SkinManager.getSkinDrawable(menu.context, "menu_sel", R.drawable.menu_sel));
        // Both branches are needed: a recycled cell may carry the last highlight, so non-selected
        // cells are set to GONE (8) and the selected one to VISIBLE (0).
        if (menu.selectedIndex == position) {
            selBg.setVisibility(0);
        } else {
            selBg.setVisibility(8);
        }
        return itemView;
    }
}
