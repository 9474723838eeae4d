/*
 * Loads shared bookstore drawables, cover bitmaps and list sizes from the Bookstore instance's
 * resources once, when the class is first initialized, and exposes them as static fields.
 */
package com.jb.bookstore.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

/**
 * Bookstore.getInstance() must return a non-null object before this class is first touched;
 * otherwise the static initialization throws and the class cannot be used.
 */
public final class StoreResources {
	// 横线图片
	public static Drawable lineDrawable = Bookstore.getInstance().getResources().getDrawable(R.drawable.ggbookstore_userself_item_line);
	
	// listview图书默认封面
	public static Bitmap listDefaultCover = BitmapFactory.decodeResource(Bookstore.getInstance().getResources(), R.drawable.ggbookstore_listview_default);
	
	// MyStoreItem默认封面
	public static Bitmap itemDefaultCover = BitmapFactory.decodeResource(Bookstore.getInstance().getResources(), R.drawable.ggbookstore_mystoreitem_default);
	
	public static Bitmap cover1 = BitmapFactory.decodeResource(Bookstore.getInstance().getResources(), R.drawable.cover1);
	
	public static Bitmap cover0 = BitmapFactory.decodeResource(Bookstore.getInstance().getResources(), R.drawable.cover0);
	
	// 默认封面
	public static Bitmap defaultListCover = StoreResources.listDefaultCover;
	
	// 默认封面
	public static Bitmap defaultStoreCover = BitmapFactory.decodeResource(Bookstore.getInstance().getResources(), R.drawable.ggbookstore_mystoreitem_default);

	// listview的高度
	public static int listHeight;
	
	// listview里书名字体大小
	public static int listNameTextSize;
	
	// 资源管理器
	private static Resources res = Bookstore.getInstance().getResources();
	
	private StoreResources() {

	}
	
	private static StoreResources instance = null;
	
	/**
	 * Lazily creates the single instance on first call; it holds no state of its own, since all
	 * data sits in static fields.
	 */
	public static StoreResources getInstance() {
		if (instance == null) {
			instance = new StoreResources();
		}
		return instance;
	}
	
	static {
		// Static initializers run in source order, so res is already set here; moving this block
		// above res would read a null reference. getDimensionPixelOffset truncates each dimension
		// to whole pixels.
		listHeight = res.getDimensionPixelOffset(R.dimen.bookstore_listview_height);
		listNameTextSize = res.getDimensionPixelOffset(R.dimen.bookstore_listview_bookname_textsize);
	}
}
