package com.jb.book.parse;

import android.graphics.Bitmap;

import com.jb.book.config.AppStorage;
import com.jb.book.config.FileUtils;
import com.jb.book.layout.ReaderControl;

import java.io.File;

/**
 * Covers are stored as files named bookID.cover under the app's covers folder.
 */
public final class CoverStore {
	
	private static String coverDir = AppStorage.getAppDir() + "/covers/";

	private static CoverStore instance = null;

	/**
	 * The folder is created only here, through getInstance(). The static methods never create it.
	 */
	private CoverStore() {
		File coverFile = new File(coverDir);
		if(!coverFile.exists() || !coverFile.isDirectory()) {
			coverFile.mkdirs();
		}
	}

	public static Bitmap getCover(int bookID) {
	 	return BitmapFiles.loadBitmap(getCoverPath(bookID));
	}

	public static CoverStore getInstance() {
		
        if (instance == null) {
            instance = new CoverStore();
        }
		
		return instance;
	}

	public static void saveCover(int nsp_key, Bitmap bitmap) {
		
		// The outcome goes to the reader callback instead of being returned: a saved cover becomes
		// the book's own cover on the shelf, a failed one is not tried again.
		if ( BitmapFiles.saveBitmap(bitmap, getCoverPath(nsp_key)) )
			ReaderControl.getInstance().callback.deleteMark(nsp_key);
		else
			ReaderControl.getInstance().callback.setPageTheme(nsp_key);
	}
	
	public static void clearAll() {
	    File p = new File(coverDir);
	    FileUtils.clearDirectory(p);
	}
	
	public static void deleteCover(int nsp_key) {
        File f = new File(getCoverPath(nsp_key));
        // Missing paths and directories are left untouched.
        if ( f.exists() && f.isFile() )
            f.delete();
	}
	
	private static String getCoverPath(int nsp_key) {

		return coverDir + nsp_key + ".cover";
	}
}
