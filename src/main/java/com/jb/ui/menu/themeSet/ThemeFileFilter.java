/*
 * Accepts names ending in .td, the suffix of unfinished downloads, so ThemeManager can delete them
 * at startup.
 */
package com.jb.ui.menu.themeSet;

import java.io.File;
import java.io.FilenameFilter;

final class ThemeFileFilter implements FilenameFilter {
    private ThemeManager owner;

    ThemeFileFilter(ThemeManager themeManager) {
        this.owner = themeManager;
    }

    public final boolean accept(File file, String str) {
        return str.endsWith(".td");
    }
}
