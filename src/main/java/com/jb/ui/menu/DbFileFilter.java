/*
 * Filename filter for listing backups: accepts any name ending in .db, case-sensitively, and uses
 * neither the directory nor its owner dialog.
 */
package com.jb.ui.menu;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Database file filter[DB File] 
 */
final class DbFileFilter implements FilenameFilter {
    private BackupRestoreDialog owner;

    DbFileFilter(BackupRestoreDialog parent) {
        owner = parent;
    }

    public final boolean accept(File dir, String fName) {
        return fName.endsWith(".db");
    }
}
