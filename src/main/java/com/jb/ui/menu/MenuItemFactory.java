/*
 * Builds the list of items for one of two popup menus by pairing a title and an icon at each
 * position of two parallel tables.
 */
package com.jb.ui.menu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

public final class MenuItemFactory {
    /**
     * Row 0 holds eight titles and row 1 holds three; each row must line up, entry for entry, with
     * the same row of iconIds.
     */
    private static int[][] titleIds = new int[][]{new int[]{R.string.menu_importbook, R.string.menu_skin, R.string.menu_dl_manager, R.string.menu_system_set, R.string.menu_help, R.string.menu_checkupdate, R.string.menu_more, R.string.menu_exit}, new int[]{R.string.menu_share, R.string.menu_feedback, R.string.back}};
    /**
     * One list is shared by every call: each buildMenu clears it, so a list returned earlier
     * changes to the newest menu.
     */
    private static List menuItems = new ArrayList();
    private static int[][] iconIds = new int[][]{new int[]{R.drawable.popmenu_import, R.drawable.popmenu_skin, R.drawable.popmenu_download, R.drawable.popmenu_systemset, R.drawable.popmenu_help, R.drawable.popmenu_update, R.drawable.popmenu_more, R.drawable.popmenu_exit}, new int[]{R.drawable.popmenu_share, R.drawable.popmenu_feedback, R.drawable.popmenu_back}};

    public static List buildMenu(Context context, int index) {
        menuItems.clear();
        // The row length comes from iconIds; an index other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < iconIds[index].length; i++) {
            MenuItemData item = new MenuItemData();
            // The icon resource id is used as the item id, so callers tell items apart by icon.
            item.setId(iconIds[index][i]);
            item.setLabel(context.getString(titleIds[index][i]));
            item.setIcon(BitmapFactory.decodeResource(context.getResources(), iconIds[index][i]));
            menuItems.add(item);
        }
        return menuItems;
    }
}
