/*
 * Holds the three values of one bottom menu entry exactly as given to the constructor.
 */
package com.jb.ui.menu.menuReading;

/**
 * One bottom menu entry: the icon, its skin name and the id passed to performAction.
 */
public final class MenuItem2 {
    public int iconId;
    public String iconName;
    public int actionId;

    public MenuItem2(int iconId, String iconName, int actionId) {
        this.iconId = iconId;
        this.iconName = iconName;
        this.actionId = actionId;
    }
}
