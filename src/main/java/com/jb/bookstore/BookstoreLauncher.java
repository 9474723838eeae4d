package com.jb.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jb.book.config.Settings2;
import com.jb.bookstore.download.DownloadListener;
import com.jb.data.BookDatabase;
import com.jb.gobook.BookImporter;
import com.jb.gobook.GOBook;

import java.io.File;

public final class BookstoreLauncher implements DownloadListener {
	private static BookstoreLauncher instance = null;

	public static void openGoBook(Activity activity) {
		boolean lightSettings = Settings2.selectionStart == 1;
		GOBook.applyBrightness(activity, lightSettings);
	}

	public static void openFile(String path, Context context) {
		if (path != null && path.length() != 0) {
			// Bookstore.getInstance() must not be null here. The store closes before GOBook opens
			// the file.
			Bookstore.getInstance().finish();
			// The path goes to GOBook.bookPath as well as into the intent data.
			GOBook.bookPath = path;
			Uri data = Uri.fromFile(new File(path));
			Intent intent = new Intent("android.intent.action.VIEW", data);
			intent.setClass(context, GOBook.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * message is used as a book path. The book is removed through the bookshelf when the main
	 * screen is up, and deleted from the database otherwise.
	 */
	public static void showMessage(final String message) {
		if (GOBook.instance != null && GOBook.mainScreen != null &&
				GOBook.mainScreen.bookcasePage != null) {
			GOBook.mainScreen.bookcasePage.deleteBookByPath(message);
		}
		else {
			BookDatabase.getInstance();
			BookDatabase.deleteBookByPath(message);
		}
	}
	
	/**
	 * Created on the first call and shared after that.
	 */
	public static BookstoreLauncher getInstance() {
		if (instance == null) {
			instance = new BookstoreLauncher();
		}
		return instance;
	}

	@Override
	public final void onComplete(final String key) {		
	}

	@Override
	public final synchronized void onError(final String url, final String key) {
		// On a download error the url is handed to importFile.
		BookImporter.importFile(url);
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
	}
}
