/*
 * Layout that holds the skin grid and a more-skins button, plus a static helper that turns an apk
 * URL into a market search. initSkinViews loads the skin list and remembers the active id.
 * refreshSkin later compares that id with SkinManager's, and only when they differ does it reapply
 * colors and ask the rest of the app to redraw.
 */
package com.jb.ui.skin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.cover.CoverLoader;

public class SkinActivity extends RelativeLayout {
	
	private SkinSetPage skinSetPage;
	private Button moreButton;
	
	private int currentSkin;
	
	/** 
	 * 通过apk 的网络地址 拼接出对应的android市场搜索地址并打开
	 * 
	 * @param apkPath 	apk 的url地址 
	 * @param activity	上下文句柄
	 * @return 上下文为空、地址无法解析或启动异常(未找到市场应用除外)时为 false
	 */
	public static boolean openMarketForApk(String apkPath, Context activity) {
		boolean bResult = false;
		if (activity==null){
			return false;
		}
		// The search term is the text between the last slash and the first ".apk": for
		// "x/y/Name.apk" index is 3 and lastIndex is 8, which gives "Name".
		int index = apkPath.lastIndexOf("/");
		int lastIndex = apkPath.indexOf(".apk");
		if (index < 0 || lastIndex < 0) {
			return bResult;
		}
		

		apkPath = "market://search?q=" + apkPath.substring(index+1, lastIndex);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkPath));
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A missing market app is ignored and the method still returns true; any other launch
		// error is printed and returns false.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			// no market app; ignored
		} catch (Exception e2) {
			e2.printStackTrace();
			return false;
		}
		bResult = true;
		return bResult;
	} 
	public SkinActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void initSkinViews() {
		// Called only to create the singleton, since loadSkins itself is static.
		SkinManager.getInstance();
		SkinManager.loadSkins(GOBook.getInstance());
		// Remembered so refreshSkin can tell whether a different skin was picked while this view
		// was shown.
		currentSkin = SkinManager.currentSkinId;
		// Children are found by id, so this must run after the layout is inflated.
		skinSetPage = (SkinSetPage) findViewById(R.id.skinSetPage);
		skinSetPage.setSkins(SkinManager.skinList);
		moreButton = (Button) findViewById(R.id.moreSkin);
		moreButton.setOnClickListener(new DownloadClickListener(this));
		GOBook.applyBrightness(GOBook.getInstance(), Settings2.selectionStart == 1);
	}

	public final void refreshSkin() {
		if (currentSkin != SkinManager.currentSkinId) {
	        	CoverLoader.clearQueue();
	        SkinManager.applyColors(GOBook.getInstance());
	        HistoryManager.getInstance().clear();
	        if(null!=GOBook.getInstance()){
	        	GOBook.mainScreen.sendMessageId(33);
				GOBook.getInstance().title.refresh();
	        }
		}
	}

}
