/*
 * Creates and opens the SQLite database named dl_list at schema version 1. In it, the dl_infos
 * table holds one row per download: its URL, byte positions, state, local path, type and whether
 * it can resume.
 */
package com.jb.bookstore.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DbHelper extends SQLiteOpenHelper
{
    DbHelper(Context context) {
        // Android runs onCreate on the first open and runs onUpgrade only when this version number
        // rises above the stored one.
        super(context, "dl_list", null, 1);
    }

    @Override 
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE dl_infos ( dl_id integer PRIMARY KEY AUTOINCREMENT, "
                + "dl_url text NOT NULL, " 
                + "dl_start_pos integer NOT NULL, " 
                + "dl_end_pos integer, "
                + "dl_state integer NOT NULL, " 
                + "dl_path text, " 
                + "dl_other_info text,"
                + " dl_type integer," 
                + " dl_canresume integer NOT NULL" + ");");
    }

    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Log the version upgrade.
        Log.w("DBAdapter", "Upgrading\u3000database\u3000from\u3000version\u3000"
                + oldVersion + "\u3000to\u3000"
                + newVersion + ",\u3000which\u3000will\u3000destroy\u3000all\u3000old\u3000data");

        db.execSQL("DROP\u3000TABLE\u3000IF\u3000EXISTS\u3000titles");
        // After the drop, onCreate runs again to build the table afresh.
        onCreate(db);
    }
}
