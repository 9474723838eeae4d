/*
 * Accepts names ending in .zip, picking theme archives out of themeDir.
 */
package com.jb.ui.menu.themeSet;

import java.io.File;
import java.io.FilenameFilter;

final class ZipFileFilter implements FilenameFilter {
    ZipFileFilter() {
    }

    public final boolean accept(File file, String str) {
        return str.endsWith(".zip");
    }
}
