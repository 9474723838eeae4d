/*
 * Default bookcase screen: a RelativeLayout that stacks a sliding shelf of books, a page-number
 * slider at the bottom and a top line image over a skinned background. Shared skin drawables live
 * in static fields that every construction reloads. showBooks builds the children, and the page
 * slider sends page changes back through setCurrentPage.
 */
package com.jb.ui.page.bookcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.cover.CoverSource;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;

/**
 * 默认书架风格
 */
public final class BookcaseView extends RelativeLayout {
    private Context context;

    // bookcase背景图
    public static BitmapDrawable bookcaseBg;
    // 书的默认封面
    public static BitmapDrawable cover0, cover1, cover2, bookShadow, bookNameBg, newMark,
    	startLoad, pauseLoad, downLoad, coverNet, selectMark, pdfIcon, bookmarkIcon, pageSignBg, coverDrtRight, coverDrtLeft;

    /** 加载书架用到的皮肤图片 */
    public static void loadDrawables(Context ctx) {
		// 背景图
        bookcaseBg = SkinManager.getBitmapDrawable(ctx, "bookcase_bg", R.drawable.bookcase_bg);
		// 书的默认封面
		cover0 = SkinManager.getBitmapDrawable(ctx, "cover0", R.drawable.cover0);
		cover1 = SkinManager.getBitmapDrawable(ctx, "cover1", R.drawable.cover1);
		cover2 = SkinManager.getBitmapDrawable(ctx, "cover2", R.drawable.cover2);
		bookShadow = SkinManager.getBitmapDrawable(ctx, "bookshadow", R.drawable.bookshadow);
		bookNameBg = SkinManager.getBitmapDrawable(ctx, "bookname_bg", R.drawable.bookname_bg);
		// NEW字样
		newMark = SkinManager.getBitmapDrawable(ctx, "new_mark", R.drawable.new_mark);
		startLoad = SkinManager.getBitmapDrawable(ctx, "start_load", R.drawable.start_load);
		pauseLoad = SkinManager.getBitmapDrawable(ctx, "pause_load", R.drawable.pause_load);
		downLoad = SkinManager.getBitmapDrawable(ctx, "down_load", R.drawable.down_load);
		//网络下载
		coverNet = SkinManager.getBitmapDrawable(ctx, "cover_net", R.drawable.cover_net);
		//是否选中
		selectMark = SkinManager.getBitmapDrawable(ctx, "select", R.drawable.select);
        
		pdfIcon = SkinManager.getBitmapDrawable(ctx, "pdf_icon", R.drawable.pdf_icon);
		
		bookmarkIcon = SkinManager.getBitmapDrawable(ctx, "bookmark", R.drawable.bookmark);

		pageSignBg = SkinManager.getBitmapDrawable(ctx, "page_sign_bg", R.drawable.page_sign_bg);

		coverDrtRight = SkinManager.getBitmapDrawable(ctx, "cover_drt_r", R.drawable.cover_drt_r);
		
		coverDrtLeft = SkinManager.getBitmapDrawable(ctx, "cover_drt_l", R.drawable.cover_drt_l);
	}

    PageNumberView pageNumView;

    public SlideLayout slideLayout;

    private CoverSource coverSource = null;

    public BookcaseView(Context ctx, CoverSource cs) {
        super(ctx);

        context = ctx;
        coverSource = cs;
        // Reloads the static skin drawables on each construction, so all views share the latest
        // lookup; each lookup pairs a skin name with a bundled resource id.
        loadDrawables(ctx);
    }

    public final void setCurrentPage(int page) {
    	// slideLayout is only created by showBooks, so this must not be called before showBooks
    	// has run.
    	slideLayout.scrollToPage(page);
    }

	public final void showBooks(ArrayList books, int page) {
		// The background is set again from the current skin on every showBooks call.
		setBackgroundDrawable(SkinManager.getBitmapDrawable(context, "bg", R.drawable.bg));

		ImageView topline = new ImageView(context, null);
		topline.setImageDrawable(SkinManager.getSkinDrawable(context, "topline", R.drawable.topline));
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topline.setLayoutParams(tp);
		topline.setScaleType(ImageView.ScaleType.FIT_XY);

		// The page slider spans nine tenths of the default width and 30 density-scaled pixels in
		// height, e.g. 45 px at density 1.5.
		int pnWidth =  Metrics.defaultWidth * 9 / 10;
		int pnHeight = (int) (30 * Settings2.density);
		// The slider gets this view so its touches can call setCurrentPage.
		pageNumView = new PageNumberView(context, this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pnWidth, pnHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pageNumView.setLayoutParams(lp);

		slideLayout = new SlideLayout(context, this, coverSource);

		slideLayout.setStartPage(page);
		slideLayout.setBooks(books);
		// Children are added shelf first, then slider, then top line, so the later two are drawn
		// over the shelf.
		addView(slideLayout);

		// 页码
		addView(pageNumView);
		// 顶线
		addView(topline);
	}
}
