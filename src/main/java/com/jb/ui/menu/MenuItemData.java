/*
 * Mutable holder for one main-menu cell: an id that MainMenuView compares with drawable resource
 * ids on a tap, an icon, a label, bounds set during layout, and a cut point. A truncateAt of -1
 * means the full label is shown. Otherwise getDisplayLabel returns the first truncateAt
 * characters, and MainMenuView adds an ellipsis.
 */
package com.jb.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class MenuItemData {
    
    private int id;
    private Bitmap icon = null;
    private Rect bounds;
    private String label = null;
    private int truncateAt = -1;

    public final int getId() {
        return id;
    }

    public final void setId(int id1) {
        id = id1;
    }

    public final void setIcon(Bitmap bitmap) {
        icon = bitmap;
    }

    public final void setBounds(Rect rect) {
        bounds = rect;
    }

    public final void setLabel(String string) {
        label = string;
    }

    public final Bitmap getIcon() {
        return icon;
    }

    public final void setTruncateAt(int i) {
            truncateAt = i;
    }

    public final String getLabel() {
        return label;
    }

    public final String getDisplayLabel() {
        if (label != null && truncateAt != -1) {
            return label.substring(0, truncateAt);
        } else {
            return label;
        }
    }
    
    public final Rect getBounds() {
        return bounds;
    }
    public final int getTruncateAt() {
    	return truncateAt;
    }
}
