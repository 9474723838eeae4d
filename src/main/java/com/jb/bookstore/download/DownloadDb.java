package com.jb.bookstore.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DownloadDb {
    private static final String ID = "dl_id";
    private static final String KEY_URL = "dl_url";
    private static final String KEY_START_POS = "dl_start_pos";
    private static final String KEY_END_POS = "dl_end_pos";
    private static final String KEY_STATE = "dl_state";
    private static final String KEY_PATH = "dl_path";
    private static final String KEY_TYPE = "dl_type";
    private static final String KEY_CAN_RESUME = "dl_canresume";
    private static final String TABLE_NAME = "dl_infos";
    private static Context context = null;
    private static DownloadDb instance = null;
    private SQLiteDatabase database;

    private DbHelper helper;

    private DownloadDb(Context context) {
        helper = new DbHelper(context);
        database = helper.getWritableDatabase();
    }

    public static synchronized DownloadDb getInstance() {
        DownloadDb instance;
        if (DownloadDb.instance != null) {
            instance = DownloadDb.instance;
        } else {
            instance = new DownloadDb(DownloadDb.context);
            DownloadDb.instance = instance;
        }
        return instance;
    }

    public static void init(Context context) {
        DownloadDb.context = context;
    }

    private static String escapeQuotes(String s)
    {
        return s.replace("'", "''").replace('\u0000', ' ');
    }

    public final long insertTask(String url, String path) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_START_POS, 0);
        values.put(KEY_STATE, 0);
        values.put(KEY_PATH, path);
        values.put(KEY_CAN_RESUME, false);
        return database.insert(TABLE_NAME, null, values);
    }

    public final boolean deleteTask(String url) {
        String escape = escapeQuotes(url);
        return database.delete(TABLE_NAME, KEY_URL + "='" + escape + "'", null) > 0;
    }

    public final boolean updateType(String url, int type) {
        String escape = escapeQuotes(url);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TYPE, type);
        return database.update(TABLE_NAME, contentValues, KEY_URL + "='" + escape + "'", null) > 0;
    }

    public final boolean updateEndPos(String url, long endPos) {
        String escape = escapeQuotes(url);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_END_POS, endPos);
        return database.update(TABLE_NAME, contentValues, KEY_URL + "='" + escape + "'", null) > 0;
    }

    public final boolean updateProgress(String url, long startPos, int state) {
        String escape = escapeQuotes(url);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_START_POS, startPos);
        contentValues.put(KEY_STATE, state);
        return database.update(TABLE_NAME, contentValues, KEY_URL + "='" + escape + "'", null) > 0;
    }

    public final boolean updateResumable(String url, boolean canResume) {
        String escape = escapeQuotes(url);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CAN_RESUME, canResume);
        return database.update(TABLE_NAME, contentValues, KEY_URL + "='" + escape + "'", null) > 0;
    }

    public final Cursor queryAll() {
        return database.query(TABLE_NAME, new String[]{ID, KEY_URL, KEY_START_POS, KEY_END_POS, KEY_STATE, KEY_PATH, KEY_CAN_RESUME},
                null, null, null, null, ID + " DESC");
    }

    public final Cursor queryByUrl(String url) {
        String escape = escapeQuotes(url);
        return database.query(true, TABLE_NAME, new String[]{ID, KEY_URL, KEY_START_POS, KEY_END_POS, KEY_STATE, KEY_PATH, KEY_CAN_RESUME},
                KEY_URL + "='" + escape + "'", null, null, null, null, null);
    }

    public final boolean updateState(String url, int state) {
        String escape = escapeQuotes(url);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STATE, state);
        return database.update(TABLE_NAME, contentValues, KEY_URL + "='" + escape + "'", null) > 0;
    }
}
