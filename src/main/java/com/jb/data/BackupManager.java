package com.jb.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackupManager {
    public static final String backupDir = AppStorage.getAppDir() + "/backup";
    private static BackupManager instance = null;
    private DatabaseHelper helper;
    private File databaseFile;

    private BackupManager() {
        File file = new File(backupDir);
        if (!file.exists()) {
            file.mkdir();
        }

        this.databaseFile = new File("data/data/com.jb.gobook/gobook.db");
        this.helper = new DatabaseHelper();
        instance = this;
    }

    public static BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }

        return instance;
    }

    private static void appendInsertRow(Cursor cursor, String tableName, String columns, List statements) {
        int columnCount = cursor.getColumnCount();
        StringBuffer buffer = new StringBuffer("INSERT INTO " + tableName + columns + " VALUES('");
        for (int i = 0; i < columnCount - 1; i++) {
            String value = cursor.getString(i);
            // books: column 5 gets a fresh random value, column 13 is reset to 0
            if (tableName.equals("books")) {
                switch (i) {
                    case 5:
                        buffer.append(BookRecord.randomKind() + "','");
                        continue;
                    case 13:
                        buffer.append("0','");
                        continue;
                }
            }
            if (value == null) {
                buffer.append("','");
            } else {
                String escaped = value.replace("'", "''").replace('\u0000', ' ');
                buffer.append(escaped + "','");
            }
        }

        String lastValue = cursor.getString(columnCount - 1);
        if (lastValue != null) {
            lastValue = lastValue.replace("'", "''").replace('\u0000', ' ');
        }
        buffer.append(lastValue + "')");
        statements.add(buffer.toString());
    }

    private static void restoreTable(List columnNames, SQLiteDatabase restoreDB) {
        if (columnNames == null) {
            return;
        }
        String tableName = (String) columnNames.get(0);
        Cursor restoreCursor = DatabaseHelper.queryFirst(restoreDB, "SELECT * FROM " + tableName);
        if (restoreCursor == null || restoreCursor.getCount() <= 0) {
            DatabaseHelper.closeCursor(restoreCursor);
            return;
        }

        StringBuffer columns = new StringBuffer("(");
        int totalColumns = columnNames.size();
        for (int i = 1; i < totalColumns - 1; i++) {
            String columnName = (String) columnNames.get(i);
            if (!columnName.equals("bk_path_unique") && !columnName.equals("bc_name_unique")) {
                columns.append(quoteIdentifier(columnName) + ",");
            }
        }

        columns.append(quoteIdentifier((String) columnNames.get(totalColumns - 1)) + ") ");
        List insertStatements = new ArrayList<>();

        switch (tableName) {
            case "books":
                do {
                    appendInsertRow(restoreCursor, "books", columns.toString(), insertStatements);
                } while (restoreCursor.moveToNext());

                BookDatabase.getInstance();
                BookDatabase.executeStatements((List) insertStatements);
                break;

            case "bookcase":
                do {
                    appendInsertRow(restoreCursor, "bookcase", columns.toString(), insertStatements);
                } while (restoreCursor.moveToNext());

                BookDatabase.getInstance();
                BookDatabase.executeStatements((List) insertStatements);
                break;

            case "bookmarks":
                do {
                    appendInsertRow(restoreCursor, "bookmarks", columns.toString(), insertStatements);
                } while (restoreCursor.moveToNext());

                BookDatabase.getInstance();
                BookDatabase.executeStatements((List) insertStatements);
                break;

            case "labels":
                do {
                    appendInsertRow(restoreCursor, "labels", columns.toString(), insertStatements);
                } while (restoreCursor.moveToNext());

                BookDatabase.getInstance();
                BookDatabase.executeStatements((List) insertStatements);
                break;

            case "settings":
                do {
                    int columnType = restoreCursor.getInt(0);
                    switch (columnType) {
                        case 1:
                            Settings2.fontSize = restoreCursor.getInt(1);
                            break;
                        case 2:
                            Settings2.lineSpacing = restoreCursor.getInt(1);
                            break;
                        case 3:
                            Settings2.selectionEnd = restoreCursor.getInt(1);
                            break;
                        case 4:
                            Settings2.minScroll = restoreCursor.getInt(1);
                            break;
                        case 9:
                            Settings2.pagePath = restoreCursor.getString(1);
                            break;
                        case 16:
                            Settings2.animationMode = restoreCursor.getInt(1);
                            break;
                        case 17:
                            Settings2.maxScroll = restoreCursor.getInt(1);
                            break;
                        case 18:
                            Settings2.pageStep = restoreCursor.getInt(1);
                            break;
                        case 19:
                            Settings2.pageRatio = restoreCursor.getInt(1);
                            break;
                        case 20:
                            Settings2.scrollLimit = restoreCursor.getInt(1);
                            break;
                        case 21:
                            Settings2.fontStyle = restoreCursor.getInt(1);
                            break;
                        case 22:
                            Settings2.selectionStart = restoreCursor.getInt(1);
                            break;
                        case 23:
                            SkinManager.currentSkinId = restoreCursor.getInt(1);
                    }
                } while (restoreCursor.moveToNext());

                BookDatabase.getInstance();
                BookDatabase.saveDefaultSettings();
        }

        DatabaseHelper.closeCursor(restoreCursor);
    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static void removeMissingBooks() {
        BookDatabase.getInstance();
        List normalBooks = BookDatabase.getAllNormalBooks();
        Iterator books = normalBooks.iterator();

        while (books.hasNext()) {
            BookRecord book = (BookRecord) books.next();
            File file = new File(book.localPath);
            if (!file.exists()) {
                BookDatabase.getInstance();
                BookDatabase.deleteBook(book.id);
            }
        }
    }

    public final void backup(String fileName) {
        if (this.databaseFile.exists()) {
            File backupFile = new File(backupDir, fileName);

            try {
                FileInputStream fis = new FileInputStream(this.databaseFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                FileOutputStream fos = new FileOutputStream(backupFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[1024];

                while (true) {
                    int bytesRead = bis.read(buffer);
                    if (bytesRead == -1) {
                        bos.flush();
                        bis.close();
                        bos.close();
                        fos.close();
                        fis.close();
                        break;
                    }
                    bos.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
                backupFile.delete();
                return;
            }

            Toast.makeText(GOBook.getInstance(), R.string.backup_success, 5000).show();
        }
    }

    public final void restore(String fileName) {
        Cursor masterQuery = null;

        try {
            if (fileName == null) {
                return;
            }

            SQLiteDatabase restoreDB = this.helper.open(backupDir + "/" + fileName);
            if (restoreDB == null) {
                this.helper.release();
                return;
            }

            masterQuery = DatabaseHelper.queryFirst(restoreDB, "SELECT sql FROM sqlite_master WHERE type = 'table'");
            Map tables = new HashMap();

            // Each CREATE TABLE statement yields the table name followed by its bracketed column names
            do {
                String createStatement = masterQuery.getString(0);
                List columns = new ArrayList();
                Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(createStatement);
                while (matcher.find()) {
                    columns.add(matcher.group(1));
                }

                if (columns.size() != 0) {
                    tables.put((String) columns.get(0), columns);
                }
            } while (masterQuery.moveToNext());
            // A file that is no backup of the library (SQLite reopens a damaged one empty) replaces nothing
            if (!tables.containsKey("books")) {
                return;
            }

            SQLiteDatabase database = BookDatabase.getDbConnection().open("data/data/com.jb.gobook/gobook.db");
            database.execSQL("DELETE FROM bookmarks");
            database.execSQL("DELETE FROM labels");
            database.execSQL("DELETE FROM bookcase");
            database.execSQL("DELETE FROM books");
            BookDatabase.getDbConnection().release();

            restoreTable((List) tables.get("bookcase"), restoreDB);
            restoreTable((List) tables.get("books"), restoreDB);
            restoreTable((List) tables.get("bookmarks"), restoreDB);
            restoreTable((List) tables.get("labels"), restoreDB);
            restoreTable((List) tables.get("settings"), restoreDB);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            DatabaseHelper.closeCursor(masterQuery);
            this.helper.release();
            this.helper.close();
        }

        removeMissingBooks();
        Toast.makeText(GOBook.getInstance(), R.string.backup_restore_success, 3000).show();
    }
}
