package com.jb.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.ParaStyle;
import com.jb.book.parse.model.Segment;
import com.jb.gobook.GOBook;
import com.jb.ui.menu.themeSet.ThemeManager;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BookDatabase {
	private static DatabaseHelper dbConnection;
    public static boolean enabled = true;
    private static BookDatabase instance;
    private ArrayList defaultKeys;
    private ArrayList defaultValues;
    
    public BookDatabase() {
        defaultKeys = new ArrayList();
        defaultValues = new ArrayList();
        dbConnection = new DatabaseHelper();
        
        if(!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "books")) {
			String sql = "CREATE TABLE [books] (" +
			"[bk_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"[bc_id] INTEGER, [bk_name] TEXT, " +
			"[bk_path] TEXT NOT NULL CONSTRAINT [bk_path_unique] UNIQUE, " +
			"[bk_type] INT, [cover_path] INT, [rd_time] DATETIME, [rd_text] TEXT, " +
			"[rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL," +
			"[name_order] INT,[pinyin] TEXT,[coverLoadState] INT, " +
			"[rd_segmentId] INT, " +
			"[bk_kind] INT ," +
			"[exist_bm] INT, [zoom] REAL" +
			")";
        	
        	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
		}
        
        if(!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "bookcase")) {
        	String sql = "CREATE TABLE [bookcase]" +
        			"([bc_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[bc_name] TEXT," +
        			"[estab_time] DATETIME," +
        			"constraint bc_name_unique unique(bc_name))";
        	
        	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
        }
		
		if(!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "bookmarks")) {
			String sql = "CREATE TABLE [bookmarks] (" +
					"[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"[bk_id] INTEGER NOT NULL, " +
					"[estab_time] DATETIME, [rd_text] TEXT, " +
					"[rd_chapterId] INT, [rd_charIndex] INT, " +
					"[rd_progress] REAL, [rd_segmentId] INT)";
            	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_books_bk_id_Delete " +
					"BEFORE DELETE ON books " +
					"FOR EACH ROW BEGIN " +
					" DELETE FROM bookmarks WHERE bk_id=OLD.bk_id; END;";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);			
				
				sql = "CREATE TRIGGER FK_bookmarks_bk_id_Insert "+
						"BEFORE Insert ON bookmarks "+
						"FOR EACH ROW BEGIN "+
					        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
					        		" in books table') "+
							"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_bookmarks_bk_id_Update "+
					"BEFORE Update ON bookmarks "+
					"FOR EACH ROW BEGIN "+
				        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
				        		" in books table') "+
						"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
		}
		
		if(!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "labels")) {
			String sql = "CREATE TABLE [labels] (" +
					"[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"[bk_id] INTEGER NOT NULL, " +
					"[estab_time] DATETIME, [rd_text] TEXT, " +
					"[rd_chapterId] INT, [rd_endChapterId] INT, " +
					"[rd_charIndex] INT, " +
					"[rd_progress] REAL, " +
					"[rd_segmentId] INT, [rd_endSegmentId] INT, " +
					"[rd_endIndex] INT, " +
					"[rd_color] INT, " +
					"[rd_label] TEXT" +
					")";
            	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_books_bk_id_Delete2 " +
					"BEFORE DELETE ON books " +
					"FOR EACH ROW BEGIN " +
					" DELETE FROM labels WHERE bk_id=OLD.bk_id; END;";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);			
				
				sql = "CREATE TRIGGER FK_labels_bk_id_Insert "+
						"BEFORE Insert ON labels "+
						"FOR EACH ROW BEGIN "+
					        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
					        		" in books table') "+
							"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_labels_bk_id_Update "+
					"BEFORE Update ON labels "+
					"FOR EACH ROW BEGIN "+
				        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
				        		" in books table') "+
						"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
		}
        
		if (!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "settings")) {
            String s = " CREATE TABLE [settings] ([key] INTEGER PRIMARY KEY, [value] TEXT)";
            dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
            
            if(defaultKeys == null && defaultValues == null) {
                defaultKeys.clear();
                defaultValues.clear();
            } else {
            	defaultKeys = new ArrayList();
            	defaultValues = new ArrayList();
            }
            
            addSetting(1, String.valueOf(Settings2.fontSize));
            addSetting(2, String.valueOf(Settings2.lineSpacing));
            addSetting(3, String.valueOf(Settings2.selectionEnd));
            Settings2.minScroll = GOBook.getScreenBrightness(GOBook.getInstance());
            addSetting(4, String.valueOf(Settings2.minScroll));			
            Settings2.maxScroll = GOBook.getScreenBrightness(GOBook.getInstance());
            addSetting(17, String.valueOf(Settings2.maxScroll));			
            Settings2.version = "1.4";
            addSetting(5, Settings2.version);
            addSetting(6, Settings2.bookTitle);
            addSetting(7, Settings2.bookAuthor);
            addSetting(8, Settings2.searchText);
            addSetting(9, "");
            addSetting(16, String.valueOf(Settings2.animationMode));
            addSetting(18, String.valueOf(Settings2.pageStep));
            addSetting(19, String.valueOf(Settings2.pageRatio));
            addSetting(20, String.valueOf(Settings2.scrollLimit));
            addSetting(21, String.valueOf(Settings2.fontStyle));
            addSetting(22, String.valueOf(Settings2.selectionStart));
            addSetting(23, String.valueOf(SkinManager.currentSkinId));
            addSetting(24, Settings2.sdRoot);
            
            insertDefaultSettings();
        } else {
            Map map = loadSettings();
            if (map != null) {
                String setting1 = (String)map.get(new Integer(1));
                if (setting1 != null) Settings2.fontSize = Integer.parseInt(setting1);
                String setting2 = (String)map.get(new Integer(2));
                if (setting2 != null) Settings2.lineSpacing = Integer.parseInt(setting2);
                String setting3 = (String)map.get(new Integer(3));
                if (setting3 != null) Settings2.selectionEnd = Integer.parseInt(setting3);
                
                String setting4 = (String)map.get(new Integer(4));
                if (setting4 != null) Settings2.minScroll = Integer.parseInt(setting4);
                String setting17 = (String)map.get(new Integer(17));
                if (setting17 != null) Settings2.maxScroll = Integer.parseInt(setting17);
                
                String setting5 = (String)map.get(new Integer(5));
                if ( setting5 != null) {
                    Settings2.version = setting5;
                    if (!Settings2.version.equals("1.4")) GOBook.getInstance().upgradeDatabase(Settings2.version, "1.4");
                }
                
                String setting6 = (String)map.get(new Integer(6));
                if (setting6 != null) Settings2.bookTitle = setting6;
                
                String setting7 = (String)map.get(new Integer(7));
                if (setting7 != null) Settings2.bookAuthor = setting7;
                
                String setting8 = (String)map.get(new Integer(8));
                if (setting8 != null) Settings2.searchText = setting8;
                
                String setting9 = (String)map.get(9);
                if (setting9 != null) Settings2.pagePath = setting9; else Settings2.pagePath = new String("");
            
                ReaderControl.getInstance().setPageTheme(Settings2.fontSize);
                GOBook.getInstance().loadFont(Settings2.pagePath);
                
                String setting16 = (String)map.get(16);
                if (setting16 != null) Settings2.animationMode = Integer.parseInt(setting16);
                
                String setting18 = (String)map.get(18);
                if (setting18 != null) {
                    int i = Integer.parseInt(setting18);
                    Settings2.pageStep = !ThemeManager.getInstance().hasDayTheme(i) ? 1 : i;
                }
                
                String setting19 = (String)map.get(19);
                if (setting19 != null) {
                    int i = Integer.parseInt(setting19);
                    ThemeManager.getInstance().hasNightTheme(i);
                    Settings2.pageRatio = Integer.parseInt(setting19);
                }
                
                String setting20 = (String)map.get(new Integer(20));
                if (setting20 != null) Settings2.scrollLimit = Integer.parseInt(setting20);
                
                String setting21 = (String)map.get(new Integer(21));
                if (setting21 != null) Settings2.fontStyle = Integer.parseInt(setting21);
                
                String setting22 = (String)map.get(new Integer(22));
                if (setting22 != null) Settings2.selectionStart = Integer.parseInt(setting22);
                
                String setting23 = (String)map.get(new Integer(23));
                if (setting23 != null) SkinManager.currentSkinId = Integer.parseInt(setting23);
                
                String setting24 = (String)map.get(new Integer(24));
                if (setting24 != null) { 
                	Settings2.sdRoot = setting24;
                }
            }            
        }
		
		if (!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "labels")) {
			String sql = "CREATE TABLE [labels] (" +
					"[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"[bk_id] INTEGER NOT NULL, " +
					"[estab_time] DATETIME, [rd_text] TEXT, " +
					"[rd_chapterId] INT, [rd_endChapterId] INT, " +
					"[rd_charIndex] INT, " +
					"[rd_progress] REAL, " +
					"[rd_segmentId] INT, [rd_endSegmentId] INT, " +
					"[rd_endIndex] INT, " +
					"[rd_color] INT, " +
					"[rd_label] TEXT" +
					")";
            	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_books_bk_id_Delete2 " +
					"BEFORE DELETE ON books " +
					"FOR EACH ROW BEGIN " +
					" DELETE FROM labels WHERE bk_id=OLD.bk_id; END;";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);			
				
				sql = "CREATE TRIGGER FK_labels_bk_id_Insert "+
						"BEFORE Insert ON labels "+
						"FOR EACH ROW BEGIN "+
					        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
					        		" in books table') "+
							"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
				
				sql = "CREATE TRIGGER FK_labels_bk_id_Update "+
					"BEFORE Update ON labels "+
					"FOR EACH ROW BEGIN "+
				        "SELECT RAISE(ROLLBACK,'No this bk_id" + 
				        		" in books table') "+
						"WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END";
				
				dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
		}
		
		if(!dbConnection.tableExists("data/data/com.jb.gobook/gobook.db", "bookstore")) {
        	String sql = "CREATE TABLE [bookstore]" +
        			"([bookstoreid] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[bookstorename] TEXT NOT NULL," +
        			"[bookstoreurl] TEXT  NOT NULL," +
        			"[bookstoreinfo] TEXT ," +
        			"[bookstoretype] INTEGER NOT NULL)";
        	
        	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
        	
        	insertBookstore(new Bookmark(0, "Uread",
					"http://uread.superfection.com/log/stanza.cgi",
					"null", (byte) 1));
        	insertBookstore(new Bookmark(0, "FeedBook",
        							"http://www.feedbooks.com/catalog.atom",
        							"null", (byte) 1));
           insertBookstore(new Bookmark(0, "ManyBooks",
								"http://manybooks.net/opds/"
								, "null", (byte) 1));
        	
		}

    }

    public static int insertLabel(int iBkId, int iRdEndChapterId, String sRdText, int iRdChapterId, int iRdEndChapterId2, int iRdCharIndex, float fRdProgress, int iRdSegmentId, int rdEndSegmentId, int iRdEndIndex, int iRdColor, String iRdLabel) { 
		String sql = "INSERT INTO labels VALUES(" + iBkId + "," + iRdEndChapterId + ",datetime('now', 'localtime'),'" + sRdText.replace("'", "''").replace('\u0000', ' ') + "'," + iRdChapterId + "," + iRdEndChapterId2 + "," + iRdCharIndex + "," + fRdProgress + "," + iRdSegmentId + "," + rdEndSegmentId + "," + iRdEndIndex + "," + iRdColor + ",'" + String.valueOf(iRdLabel).replace("'", "''") + "')";
		return dbConnection.insertRow("data/data/com.jb.gobook/gobook.db", sql, "labels"); 
	}
	
	public static int insertBookmark(int iBkId, String sRdText, int iRdChapterId, int iRdCharIndex, float fRdProgress, int iRdSegmentId) {
		String sql = "INSERT INTO bookmarks VALUES(null," + iBkId + ",datetime('now', 'localtime'),'" + sRdText.replace("'", "''").replace('\u0000', ' ') + "'," + iRdChapterId + "," + iRdCharIndex + "," + fRdProgress + "," + iRdSegmentId + ")";
		return dbConnection.insertRow("data/data/com.jb.gobook/gobook.db", sql, "bookmarks");
	}
	
	public static int insertBook(BookRecord bookrecord) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append("books").append(" VALUES(");
		sql.append("null");
		sql.append(",").append("1");
		sql.append(",'").append(bookrecord.path.replace("'", "''").replace('\u0000', ' ')).append("'");
		sql.append(",'").append(bookrecord.localPath.replace("'", "''").replace('\u0000', ' ')).append("'");
		sql.append(",").append(bookrecord.fileType);
		sql.append(",").append(bookrecord.lastChapter);
		sql.append(",datetime('now', 'localtime')");
		Object readText = bookrecord.title;
		if (readText == null) {
			sql.append(",").append("null");
		} else {
			sql.append(",'").append(String.valueOf(readText).replace("'", "''").replace('\u0000', ' ')).append("'");
		}
		sql.append(",").append(bookrecord.width);
		sql.append(",").append(bookrecord.height);
		sql.append(",").append(bookrecord.progress);
		sql.append(",").append(bookrecord.progressPage);
		sql.append(",'").append(String.valueOf(bookrecord.coverUrl).replace("'", "''")).append("'");
		sql.append(",").append(bookrecord.pageIndex);
		sql.append(",").append(bookrecord.version);
		sql.append(",").append(bookrecord.kind);
		sql.append(",").append(bookrecord.rating);
		sql.append(",").append(bookrecord.scale);
		sql.append(")");	
		return dbConnection.insertRow("data/data/com.jb.gobook/gobook.db", sql.toString(), "books");
	}
	
	public static int insertBookstore(Bookmark bookstore) {
		StringBuffer sql = new StringBuffer();
		if (bookstore.type == 2) {
			sql.append("INSERT INTO ").append("bookstore");
			sql.append(" VALUES(");
			sql.append("null");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.content).replace("'", "''")).append("'");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.createdAt).replace("'", "''")).append("'");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.note).replace("'", "''")).append("'");
			sql.append(",");
			sql.append(bookstore.type).append("");
			sql.append(")");

		} else {
			sql.append("INSERT INTO ").append("bookstore");
			sql.append(" VALUES(");
			sql.append("null");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.content).replace("'", "''")).append("'");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.createdAt).replace("'", "''")).append("'");
			sql.append(",").append("'");
			sql.append(String.valueOf(bookstore.note).replace("'", "''")).append("'");
			sql.append(",");
			sql.append(bookstore.type).append("");
			sql.append(")");
		}

		return dbConnection.insertRow("data/data/com.jb.gobook/gobook.db", sql
				.toString(), "bookstore");
	}
	
    public static int insertBookcase(Label label) {
    	String sql = "INSERT INTO bookcase VALUES(null,'" + String.valueOf(label.title).replace("'", "''") + "',datetime('now', 'localtime'))";
        return dbConnection.insertRow("data/data/com.jb.gobook/gobook.db", sql, "bookcase");
    }

    public static DatabaseHelper getDbConnection() {
        return dbConnection;
    }

    public static void deleteBook(int bkId) {
		String sql = "DELETE from " + "books" + " WHERE bk_id=" + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
	}
    
    public static void updateZoom(int bkId, float zoom) {
    	String sql = String.format(Locale.US, "UPDATE " + "books" + " SET zoom=%f WHERE bk_id=%d",zoom,bkId);
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void renameBookcase(int bcId, String name){
    	String sql = "UPDATE bookcase SET bc_name = '" + String.valueOf(name).replace("'", "''") + "' WHERE bc_id=" + bcId;
    	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void updateBookstore(int id, String name,String url){
    	String sql = "UPDATE bookstore SET bookstorename = '" + String.valueOf(name).replace("'", "''") + "',bookstoreurl='"+String.valueOf(url).replace("'", "''")+"' WHERE bookstoreid = "+id;
    	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void deleteBookByPath(String bookPath) {
		if (bookPath != null) {
			bookPath = bookPath.replace("'", "''").replace('\u0000', ' ');
			String sql = "DELETE from " + "books" + " WHERE bk_path='" + bookPath + "'";
			dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
		}
	}
    
    public static void updateBookOpened(String bookName, int bkId, String bookPath, int iBkType, int iBkKind) {
    	String sql = "UPDATE " + "books" + " SET rd_time = datetime('now', 'localtime'), bk_name = '" + String.valueOf(bookName).replace("'", "''") + "', " +
	    	         "rd_chapterId = 0, rd_charIndex = 0, rd_progress = 0, bk_path = '" + String.valueOf(bookPath).replace("'", "''") + 
	    	         "', bk_type = " + iBkType + ", bk_kind = " + iBkKind + ", rd_segmentId = 0, rd_text = '  ' WHERE bk_id = " + bkId;
    	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void updateBookName(String bookName, String pinyin,int bkId) {
    	String sql = "UPDATE " + "books" + " SET bk_name = '" + String.valueOf(bookName).replace("'", "''") + "' ,pinyin = '" + String.valueOf(pinyin).replace("'", "''") + "' WHERE bk_id = " + bkId;
    	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void deleteBooks(ArrayList bookList) {
    	
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
    	if(sqliteDatabase != null) {
    		sqliteDatabase.beginTransaction();
    		for (int i = 0; i < bookList.size(); i++) {
				BookRecord bookinfo = (BookRecord)bookList.get(i);
				if (bookinfo.id != -1) {
					String sql = "DELETE from " + "books" + " WHERE bk_id = " + bookinfo.id;
					sqliteDatabase.execSQL(sql);
				}
			}
    		sqliteDatabase.setTransactionSuccessful();
    		sqliteDatabase.endTransaction();
    		dbConnection.release();
    	} else dbConnection.release();
    }
 
    private static void saveSettings(Map map) {
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
    	if(sqliteDatabase != null) {
    		sqliteDatabase.beginTransaction();
    		
    		Set set = map.entrySet();
    		for(Iterator i = set.iterator(); i.hasNext();) {
    			java.util.Map.Entry me = (java.util.Map.Entry)i.next();
    			Integer key = (Integer)me.getKey();
    			String sql = "UPDATE " + "settings" + " set value = '" + String.valueOf((String)me.getValue()).replace("'", "''") + "' WHERE key = " + key.intValue();
				try {
					sqliteDatabase.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		sqliteDatabase.setTransactionSuccessful();
    		sqliteDatabase.endTransaction();
    		dbConnection.release();
    	}
    }

    public static boolean executeStatements(List list) {
        SQLiteDatabase sqlitedatabase;
        sqlitedatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
        if(sqlitedatabase == null){
        	dbConnection.release();
        }
        else{
            try{
            	sqlitedatabase.beginTransaction();
                for(Iterator iterator = list.iterator(); iterator.hasNext();){
                    String s1 = (String)iterator.next();
                    sqlitedatabase.execSQL(s1);
                }
                sqlitedatabase.setTransactionSuccessful();
                sqlitedatabase.endTransaction();
            }
            catch(Exception exception){
                exception.printStackTrace();
                throw sneakyThrow(new Exception());
            }finally{
                dbConnection.release();
            }
            
            return true;
        }
        return false;
    }

    public static int insertBooks(ArrayList list) {
        SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
        int i = 0;
        if(sqliteDatabase != null){
            sqliteDatabase.beginTransaction();
            for(int j = 0; j < list.size(); j++){
                BookRecord bookrecord = (BookRecord)list.get(j);
                if(bookrecord.id == -1){
                    StringBuffer stringbuffer = (new StringBuffer()).append("INSERT INTO ").append("books").append("(bk_id,bc_id,bk_name,bk_path,bk_type,cover_path,rd_time,rd_text,rd_chapterId,rd_charIndex,rd_progress,name_order,pinyin,coverLoadState,bk_kind,exist_bm,zoom)").append(" VALUES(").append("null");
                    stringbuffer.append(",").append("" + bookrecord.group);
                    stringbuffer.append(",'").append(bookrecord.path.replace("'", "''").replace('\u0000', ' ')).append("'");
                    stringbuffer.append(",'").append(bookrecord.localPath.replace("'", "''").replace('\u0000', ' ')).append("'");
                    stringbuffer.append(",").append(bookrecord.fileType);
                    stringbuffer.append(",").append(bookrecord.lastChapter);
                    stringbuffer.append(",datetime('now', 'localtime')");
                    stringbuffer.append(",'").append(String.valueOf(bookrecord.title).replace("'", "''").replace('\u0000', ' ')).append("'");
                    stringbuffer.append(",").append(bookrecord.width);
                    stringbuffer.append(",").append(bookrecord.height);
                    stringbuffer.append(",").append(bookrecord.progress);
                    stringbuffer.append(",").append(bookrecord.progressPage);
                    stringbuffer.append(",'").append(bookrecord.coverUrl.replace("'", "''").replace('\u0000', ' ')).append("'");
                    stringbuffer.append(",").append(bookrecord.pageIndex);
                    stringbuffer.append(",").append(bookrecord.kind);
                    stringbuffer.append(",").append(bookrecord.rating);
                    stringbuffer.append(",").append(bookrecord.scale);
                    stringbuffer.append(")");
                    bookrecord.id = dbConnection.insertAndGetId(sqliteDatabase, stringbuffer.toString(), "books");
                    if(bookrecord.id > 0)
                        i++;
                    else
                        sqliteDatabase.execSQL(("UPDATE books SET rd_time=datetime('now', 'localtime') WHERE bk_path='" + bookrecord.localPath.replace("'", "''").replace('\u0000', ' ')) + "'");
                } else{
                    sqliteDatabase.execSQL(("UPDATE books SET name_order=" + bookrecord.progressPage + ",bc_id = " + bookrecord.group) + ",bk_name='" + bookrecord.path.replace("'", "''").replace('\u0000', ' ') + "',pinyin='" + bookrecord.coverUrl.replace("'", "''").replace('\u0000', ' ') + "' WHERE bk_id=" + bookrecord.id);
                }
            }
            sqliteDatabase.setTransactionSuccessful();
            sqliteDatabase.endTransaction();
            dbConnection.release();
            return i;
        }
        else{
            dbConnection.release();
            return 0;
        }
    }
    
    public static BookRecord findBookByPath(String path) {
		if (path == null)
			return null;
		BookRecord bookinfo = null;
		String sql = "SELECT * FROM " + "books" + " WHERE bk_path='" +
					  path.replace("'", "''").replace('\u0000', ' ') + "'";
		SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");

		Cursor cursor = DatabaseHelper.queryFirst(sqliteDatabase,sql);
		if (cursor != null && cursor.getCount() > 0) {
			bookinfo = new BookRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor
					.getString(3), cursor.getInt(4), 
					cursor.getString(6), 
					cursor.getInt(5), cursor.getString(7),
					cursor.getInt(8), cursor.getInt(9), cursor.getFloat(10), cursor
							.getInt(11), cursor.getString(12),
					cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getFloat(17));
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else {
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return bookinfo;
	}

    public static BookDatabase getInstance(){
        if(instance == null) {
            instance = new BookDatabase();
        }
        return instance;
    }
    
    public static void deleteBookstore(int id) {
		String sql = "DELETE from bookstore WHERE bookstoreid=" + id;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
	}
    
    public static void updateExistBookmark(int bookId,int existBm) {
    	String sql = "UPDATE " + "books" + " SET exist_bm = '" + existBm + "' WHERE bk_id = " + bookId;
    	dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void updateLabelText(int bookId, String rdLabel) {
    	rdLabel = rdLabel.replace("'", "''").replace('\u0000', ' ');
		String sql = String.format("UPDATE labels SET rd_label='%s' WHERE bm_id=%d", rdLabel, bookId);
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
	}
    
    public static void updateBookProgress(int bkId, String sRdText, int iRdChapterId, int iRdCharIndex, float fRdProgress, int iRdSegmentId) {
		String s = "UPDATE " + "books" + " SET rd_time = datetime('now', 'localtime'), rd_chapterId = " + iRdChapterId + 
                ", rd_charIndex = " + iRdCharIndex + ", rd_progress = " + fRdProgress + 
				", rd_segmentId = " + iRdSegmentId + ", rd_text = ' " + sRdText.replace("'", "''").replace('\u0000', ' ') + " ' WHERE bk_id = " + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
    
    public static int updateBookcaseIds(ArrayList list) {
        SQLiteDatabase sqlitedatabase;
        sqlitedatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
        if(sqlitedatabase != null){
            sqlitedatabase.beginTransaction();
            for(int i = 0; i < list.size(); i++){
                BookRecord bookrecord = (BookRecord)list.get(i);
                if(bookrecord.id != -1){
                    sqlitedatabase.execSQL(("UPDATE books SET bc_id=" + "'" + bookrecord.group + "'") + " WHERE bk_id = " + "'" + bookrecord.id + "'");
                }
            }

            sqlitedatabase.setTransactionSuccessful();
            sqlitedatabase.endTransaction();
            dbConnection.release();
            return 0;
        }else{
        	dbConnection.release();
        	return 0;
        }
    }
    
    public static String getBookName(int bkId) {
    	String bookName = null;
    	String[] columns = new String[]{"bk_name"};
    	String whereClause = "(bk_id=" + bkId + ")";
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
    	Cursor cursor = DatabaseHelper.query(sqliteDatabase,"books", columns, whereClause, null, null);
    	if (cursor != null && cursor.getCount() > 0) {
    		bookName = cursor.getString(0);
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else {
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return bookName;
	}
    
    public static void deleteAllBooks() {
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", "DELETE FROM " + "books");
	}
    
    public static void updateBookmarkSegment(int bmId, int rdSegmentId) {
		String s = String.format("UPDATE bookmarks SET rd_segmentId=%d WHERE bm_id=%d",
				 rdSegmentId, bmId);
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
    
    public static void updateBookText(int iBkId, String sRdText) {
		String s = "UPDATE " + "books" + " SET rd_text = '" + String.valueOf(sRdText).replace("'", "''") + "' WHERE bk_id = " + iBkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
    }
    
    public static BookRecord findBookById(int id) {
		BookRecord bookinfo;
		String s = "SELECT * FROM " + "books" + " WHERE bk_id=" + id;
		SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
		Cursor cursor = DatabaseHelper.queryFirst(sqliteDatabase,s);
		if (cursor != null && cursor.getCount() > 0) {
			bookinfo = new BookRecord(Integer.valueOf(cursor.getInt(0)).intValue(), cursor
					.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getString(6),
					cursor.getInt(5), cursor.getString(7), 
					cursor.getInt(8), cursor.getInt(9),
					cursor.getFloat(10), cursor.getInt(11),
					cursor.getString(12), cursor.getInt(13), cursor.getInt(14), 
					cursor.getInt(15), cursor.getInt(16), cursor.getFloat(17));
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else {
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
			bookinfo = null;
		}
		return bookinfo;
	}
  
    public static List getAllBooks() {
    	ArrayList list = new ArrayList();
    	String[] columns = new String[] { "bk_id", "bc_id", "bk_name",
			"bk_path", "bk_type", "rd_time", "cover_path", "rd_text",
			"rd_chapterId", "rd_charIndex", "rd_progress", "name_order", "pinyin", "coverLoadState", "rd_segmentId", "bk_kind" ,"exist_bm", "zoom"};
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
    	Cursor cursor = DatabaseHelper.query(sqliteDatabase,"books", columns, null, null, "rd_time");
    	if (cursor != null && cursor.getCount() > 0) {
    		do {
    			list.add(0, new BookRecord(cursor.getInt(0), cursor.getInt(1), cursor
    					.getString(2), cursor.getString(3), cursor.getInt(4), 
    					cursor.getString(5), 
    					cursor.getInt(6), cursor.getString(7), 
    					cursor.getInt(8), cursor.getInt(9), cursor
    							.getFloat(10), cursor.getInt(11), cursor
    								.getString(12), cursor.getInt(13),  cursor.getInt(14), cursor.getInt(15),
    								cursor.getInt(16), cursor.getFloat(17)));
    		} while (cursor.moveToNext());
    		DatabaseHelper.closeCursor(cursor);
    		dbConnection.release();
    	} else {
    		DatabaseHelper.closeCursor(cursor);
    		dbConnection.release();
    	}
    	return list;
    }    
    
    public static void updateLabelColor(int bookId, int color) {
		String s = String.format("UPDATE labels SET rd_color=%d WHERE bm_id=%d",
				 color, bookId);
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
   
	private void addSetting(int iKey, String sValue) {
        defaultKeys.add(Integer.valueOf(iKey));
        defaultValues.add(sValue);
    }
	
	public static List getAllNormalBooks() {
        ArrayList list = new ArrayList();
        String[] columns = new String[]{"bk_id", "bc_id", "bk_name", "bk_path", "bk_type", "rd_time", "cover_path", "rd_text", "rd_chapterId", "rd_charIndex", "rd_progress", "name_order", "pinyin", "coverLoadState", "rd_segmentId", "bk_kind","exist_bm", "zoom"};
        String selection = "bk_kind=?";
        String[] selectionArgs = new String[]{String.valueOf(0)};
        SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
        Cursor cursor = DatabaseHelper.query(sqliteDatabase, "books", columns, selection, selectionArgs, null);
        if(cursor != null && cursor.getCount() > 0){
            do{
                list.add(0, new BookRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), 
                        cursor.getFloat(10), cursor.getInt(11), cursor.getString(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getFloat(17)));
            } while(cursor.moveToNext());
            DatabaseHelper.closeCursor(cursor);
            dbConnection.release();
        } else{
            DatabaseHelper.closeCursor(cursor);
            dbConnection.release();
        }
        return list;
    }

	public static void deleteBookmarksByChapter(int bkId, int iRdChapterId) {
		String s = "DELETE FROM bookmarks WHERE bk_id=" + bkId + " and rd_chapterId=" + iRdChapterId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
    }
	
	public static void deleteUserBookstores() {
		String sql = "DELETE from bookstore WHERE bookstoretype="+1;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
	}
	
    
    public static void deleteBookcase(int bctId){
    	String sql = "DELETE FROM bookcase WHERE bc_id=" + bctId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql);
    }
    
    public static void updateChapter(int iBkId, int iRdChapterId) {
		String s = "UPDATE " + "books" + " SET rd_chapterId = " + iRdChapterId + " WHERE bk_id = " + iBkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);	
	}

	public static  ArrayList getBookstores() {
		ArrayList bookmarks = null;

		String[] columns = new String[] { "bookstoreid", "bookstorename","bookstoreurl", "bookstoreinfo","bookstoretype" };
		SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
		Cursor cursor = DatabaseHelper.query(sqliteDatabase,"bookstore", columns, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			bookmarks = new ArrayList();
			do {
				bookmarks.add(new Bookmark(cursor
						.getInt(0), cursor.getString(1), cursor.getString(2), cursor
						.getString(3), (byte)cursor.getInt(4)));

			} while (cursor.moveToNext());
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else { 
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return bookmarks;
	}
	
	public static void deleteBookmark(int bkId) {
		String s = "DELETE FROM bookmarks WHERE bm_id=" + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
	
	public static void updateCoverPath(int bkId, int coverIndex) {
		String s = "UPDATE " + "books" + " SET cover_path = " + coverIndex +" WHERE bk_id = " + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
	
	public static List getBookcases() {
		ArrayList list = null;
		String[] columns = new String[] {"bc_id", "bc_name", "estab_time"};
		SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
		Cursor cursor = DatabaseHelper.query(sqliteDatabase, "bookcase", columns, null, null, null);
		if (cursor != null && cursor.getCount() > 0) 
		{
			list = new ArrayList();
			do {
				list.add(new Label(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			} while (cursor.moveToNext());
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else { 
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return list;
	}	
	
	public static void deleteLabel(int bkId) {
		String s = "DELETE FROM labels WHERE bm_id=" + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);	
    }
	
	public static void updateSegment(int bkId, int iRdSegmentId) {
		String s = "UPDATE " + "books" + " SET rd_segmentId = " + iRdSegmentId +
			" WHERE bk_id = " + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}

    public static void saveDefaultSettings()
    {
        Map map = new HashMap();
        map.put(Integer.valueOf(1), String.valueOf(Settings2.fontSize));
        map.put(Integer.valueOf(2), String.valueOf(Settings2.lineSpacing));
        map.put(Integer.valueOf(3), String.valueOf(Settings2.selectionEnd));
        map.put(Integer.valueOf(4), String.valueOf(Settings2.minScroll));
        map.put(Integer.valueOf(17), String.valueOf(Settings2.maxScroll));
        map.put(Integer.valueOf(5), "1.4");
        map.put(Integer.valueOf(6), Settings2.bookTitle);
        map.put(Integer.valueOf(7), Settings2.bookAuthor);
        map.put(Integer.valueOf(8), Settings2.searchText);
        map.put(Integer.valueOf(18), String.valueOf(Settings2.pageStep));
        map.put(Integer.valueOf(19), String.valueOf(Settings2.pageRatio));
        map.put(Integer.valueOf(20), String.valueOf(Settings2.scrollLimit));
        if(Settings2.pagePath == null)
        	map.put(Integer.valueOf(9), "");
        else
            map.put(Integer.valueOf(9), Settings2.pagePath);
        map.put(Integer.valueOf(16), String.valueOf(Settings2.animationMode));
        map.put(Integer.valueOf(21), String.valueOf(Settings2.fontStyle));
        map.put(Integer.valueOf(22), String.valueOf(Settings2.selectionStart));
        map.put(Integer.valueOf(23), String.valueOf(SkinManager.currentSkinId));
        map.put(Integer.valueOf(24), Settings2.sdRoot);
        saveSettings(map);
    }
	
	public static void deleteBookmarksByBook(int bkId) {
		String s = "DELETE FROM bookmarks WHERE bk_id=" + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
	
	public static void deleteLabelsByBook(int bkId) {
		String s = "DELETE FROM labels WHERE bk_id=" + bkId;
		dbConnection.execute("data/data/com.jb.gobook/gobook.db", s);
	}
	
	private boolean insertDefaultSettings() {
		try {
			if(defaultKeys == null && defaultValues == null)
				return false;
			
			SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
			if(sqliteDatabase != null) {
				sqliteDatabase.beginTransaction();
				for(int i = 0; i < defaultKeys.size(); i++) {
					String sql = "INSERT INTO settings VALUES(" + defaultKeys.get(i) + ", '" + 
						 String.valueOf(defaultValues.get(i)).replace("'", "''") + "')";
					try {
						sqliteDatabase.execSQL(sql);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sqliteDatabase.setTransactionSuccessful();
				sqliteDatabase.endTransaction();
			}
			dbConnection.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public static Chapter getBookDetail(int iBkId) { 
    	Chapter bookChapter = null;
    	String sql = "SELECT bk_name, bk_path, bk_type FROM " + "books" + " WHERE bk_id = " + iBkId;
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
		Cursor cursor = DatabaseHelper.queryFirst(sqliteDatabase, sql);
		if (cursor != null && cursor.getCount() > 0) {
			bookChapter = new Chapter(iBkId, cursor.getString(0), cursor.getString(1), cursor.getInt(2));
			DatabaseHelper.closeCursor(cursor);
			
			sql = "SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_charIndex," +
				"rd_progress, rd_segmentId FROM bookmarks WHERE bk_id = " + iBkId; 
			cursor = DatabaseHelper.queryFirst(sqliteDatabase, sql);
			if (cursor.getCount() <= 0) {
				DatabaseHelper.closeCursor(cursor);
				dbConnection.release();
				return bookChapter;
			}
			do {
				Segment segment = new Segment(cursor.getInt(0), 
				cursor.getString(1), cursor.getString(2), cursor.getInt(3), 
				cursor.getInt(4), cursor.getFloat(5), cursor.getInt(6));
				bookChapter.addSegment(segment);
			} while (cursor.moveToNext());
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else {
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return bookChapter;
    }

    private static Map loadSettings()
    {
        Map map = new HashMap();
        String sql = "SELECT key, value FROM " + "settings";
        SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
        Cursor cursor = DatabaseHelper.queryFirst(sqliteDatabase, sql);
        if(cursor != null && cursor.getCount() > 0)
        {
            do
            {
                map.put(Integer.valueOf(cursor.getInt(0)), cursor.getString(1));
            } while(cursor.moveToNext());
            DatabaseHelper.closeCursor(cursor);
            dbConnection.release();
        } else{
            DatabaseHelper.closeCursor(cursor);
            dbConnection.release();
            map = null;
        }
        return map;
    }
    
    public static ParaStyle getBookWithLabels(int bkId) {	
    	ParaStyle bookWithLabels = null;
    	String sql = "SELECT bk_name, bk_path, bk_type FROM " + "books" + " WHERE bk_id = " + bkId;
    	SQLiteDatabase sqliteDatabase = dbConnection.open("data/data/com.jb.gobook/gobook.db");
		Cursor cursor = DatabaseHelper.queryFirst(sqliteDatabase, sql);
		if (cursor != null && cursor.getCount() > 0) {
			String bkName = cursor.getString(0);
			String bkPath = cursor.getString(1);
			int bkType = cursor.getInt(2);
			bookWithLabels = new ParaStyle(bkId, bkName, bkPath, bkType);
			DatabaseHelper.closeCursor(cursor);
			
			sql = "SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_endChapterId, rd_charIndex," +
				"rd_progress, rd_segmentId, rd_endSegmentId, rd_endIndex, rd_color," +
				"rd_label FROM labels WHERE bk_id = " + bkId;
			cursor = DatabaseHelper.queryFirst(sqliteDatabase, sql);
			if (cursor.getCount() <= 0) {
				DatabaseHelper.closeCursor(cursor);
				dbConnection.release();
				return bookWithLabels;
			}
			do {
				// rd_segmentId and rd_endSegmentId are read but not used
				cursor.getInt(7);
				cursor.getInt(8);
				BookInfo bookInfo = new BookInfo(cursor.getInt(0), 
				cursor.getString(1), cursor.getString(2), cursor.getInt(3), 
				cursor.getInt(4), cursor.getInt(5), cursor.getFloat(6),
				cursor.getInt(9), cursor.getInt(10), cursor.getString(11));
				bookWithLabels.entries.add(bookInfo);
			} while (cursor.moveToNext());
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		} else {
			DatabaseHelper.closeCursor(cursor);
			dbConnection.release();
		}
		return bookWithLabels;
    }
    
    public final synchronized void updateCoverLoadState(int bkId, int loadState) {
		 String sql = "UPDATE books SET coverLoadState='" + loadState
		 + "' WHERE bk_id=" + bkId;
		 dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql); 
	}
    public final synchronized void clearCoverPath(int bkId) {
			 String sql = "UPDATE books SET cover_path='"
			 + -1 + "' WHERE bk_id=" + bkId;
			 dbConnection.execute("data/data/com.jb.gobook/gobook.db", sql); 
		}

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
