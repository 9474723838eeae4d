package com.jb.ui.menu.menuReading;

import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bottom-menu items for one of three layouts. Each item takes the entries at the same
 * position of three parallel tables: icon resource, skin name and action id.
 */
public final class ReadingMenuItems {
    /**
     * Rows 0 and 1 differ only at position 3 (night vs day icon), and row 2 has four items.
     */
    private static int[][] menuIcons = new int[][]{new int[]{R.drawable.popmenu_orientation, R.drawable.popmenu_font_size, R.drawable.popmenu_light, R.drawable.popmenu_night, R.drawable.popmenu_systemset}, new int[]{R.drawable.popmenu_orientation, R.drawable.popmenu_font_size, R.drawable.popmenu_light, R.drawable.popmenu_day, R.drawable.popmenu_systemset}, new int[]{R.drawable.popmenu_orientation, R.drawable.popmenu_light, R.drawable.popmenu_scale, R.drawable.popmenu_backlight}};
    private static String[][] menuNames = new String[][]{new String[]{"popmenu_orientation", "popmenu_font_size", "popmenu_light", "popmenu_night", "popmenu_systemset"}, new String[]{"popmenu_orientation", "popmenu_font_size", "popmenu_light", "popmenu_day", "popmenu_systemset"}, new String[]{"popmenu_orientation", "popmenu_light", "popmenu_scale", "popmenu_backlight"}};
    /**
     * These ids reach controller.performAction when an item is released, for example row 2,
     * position 2 sends 13.
     */
    private static int[][] menuIds = new int[][]{new int[]{6, 8, 9, 10, 12}, new int[]{6, 8, 9, 11, 12}, new int[]{7, 9, 13, 14}};

    public static List createItems(int index) {
        List<MenuItem2> list = new ArrayList();
        // The loop length comes from menuNames, so all three tables must have rows of equal
        // length. Each call returns a new list.
        for (int i = 0; i < menuNames[index].length; i++) {
            list.add(new MenuItem2(menuIcons[index][i], menuNames[index][i], menuIds[index][i]));
        }
        return list;
    }
}
