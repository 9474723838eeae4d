/*
 * Shares one lazily opened SQLiteDatabase among callers through a busy flag. open() blocks until
 * the flag is clear, sets it, and opens the file if needed; each caller must then call release().
 * Static helpers run queries left on their first row and close cursors. insertRow, execute and
 * tableExists each open, run one statement and release in a single call.
 */
package com.jb.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHelper {
    /**
     * Stays open across open/release cycles; only close() shuts it, and the next open() reopens
     * it.
     */
    private SQLiteDatabase database;
    /**
     * Set from open() until release(); both change it under this object's monitor.
     */
    private boolean busy;
    /**
     * Lets release() skip notifyAll() when no caller has waited since the last release.
     */
    private boolean waiting;

    public DatabaseHelper() {
        this.database = null;
        this.busy = false;
        this.waiting = false;
    }

    // Blocks while another caller holds the database until it calls release()
    public final SQLiteDatabase open(String path) {
        synchronized (this) {
            // Waits again after each wake-up until the holder has released the database.
            while (this.busy) {
                try {
                    this.waiting = true;
                    wait();
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
            this.busy = true;
            // The path matters only when nothing is open; if a database is already open, open()
            // returns it whatever path is passed.
            if (this.database == null || !this.database.isOpen()) {
                try {
                    // If opening fails, database stays null or the old closed handle, and busy
                    // stays set until the caller calls release().
                    this.database = SQLiteDatabase.openOrCreateDatabase(path, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this.database;
    }

    public final void close() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    public final void release() {
        // notifyAll() wakes every waiter; the first to run takes the database, the others wait
        // again.
        synchronized (this) {
            this.busy = false;
            if (this.waiting) {
                this.waiting = false;
                notifyAll();
            }
        }
    }

    /**
     * Leaves the cursor on its first row so callers can read at once. On an empty result
     * moveToFirst() returns false and getCount() is 0.
     */
    public static Cursor queryFirst(SQLiteDatabase database, String sql) {
        Cursor query = database.rawQuery(sql, null);
        query.moveToFirst();
        return query;
    }

    /**
     * Returns null instead of throwing when the query fails, for example on an unknown table.
     */
    public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor query;
        try {
            Cursor queryWithFactory = database.query(table, columns, selection, selectionArgs, null, null, orderBy, null);
            queryWithFactory.moveToFirst();
            query = queryWithFactory;
        } catch (Exception e) {
            e.printStackTrace();
            query = null;
        }
        return query;
    }

    /**
     * Returns the new rowid, or -1 if the statement or the lookup throws; it neither opens nor
     * releases the database.
     */
    public final int insertAndGetId(SQLiteDatabase database, String sql, String table) {
        int i;
        Cursor cursor = null;
        try {
            database.execSQL(sql);
            cursor = queryFirst(this.database, "SELECT last_insert_rowid() FROM " + table);
            i = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        } finally {
            closeCursor(cursor);
        }
        return i;
    }

    public final int insertRow(String path, String sql, String table) {
        int i;
        SQLiteDatabase sqd = open(path);
        Cursor cursor = null;
        try {
            sqd.execSQL(sql);
            // The FROM clause repeats the same rowid once per table row; the row just inserted
            // guarantees at least one row to read.
            cursor = queryFirst(sqd, "SELECT last_insert_rowid() FROM " + table);
            i = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        } catch (Throwable t) {
            i = -1;
        }
        closeCursor(cursor);
        release();
        return i;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public final void execute(String path, String sql) {
        SQLiteDatabase db = open(path);
        // Records in the shared BookDatabase.enabled flag whether this statement ran: true first,
        // then false if it threw.
        BookDatabase.enabled = true;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            BookDatabase.enabled = false;
            e.printStackTrace();
        }
        release();
    }

    public final boolean tableExists(String path, String tableName) {
        SQLiteDatabase db = open(path);
        boolean exists = false;
        // Matches sqlite_master rows with exactly this name and type 'table'; a failed query
        // counts as absent.
        Cursor cursor = query(db, "sqlite_master", null, "(name = ? and type = 'table')", new String[]{tableName}, null);
        if (cursor == null) {
            release();
        } else {
            int count = cursor.getCount();
            closeCursor(cursor);
            release();
            if (count > 0) {
                exists = true;
            }
        }
        return exists;
    }
}
