package com.jb.bookstore;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.cache.PageNavigator;
import com.jb.bookstore.download.DownloadActivity;
import com.jb.bookstore.ui.StoreResources;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.net.NetTaskManager;
import com.jb.ui.skin.SkinManager;

/**
 * Hosts the book-source frame and the download-manager frame and switches between them with two
 * tab buttons.
 */
public class Bookstore extends Activity {
	Button sourceButton;
	Button downloadButton;
	private static Bookstore instance = null;
	private static ViewGroup sourceFrame = null;
	private static ViewGroup downloadFrame = null;
	public boolean sourceShown = true;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private RelativeLayout tabTitleLayout;
	private RelativeLayout strTitleLayout;

	public Bookstore() {
		// Every new activity replaces the static instance, so getInstance returns the latest one,
		// and BookstoreLauncher.openFile depends on it.
		instance = this;
	}

	public static Bookstore getInstance() {
		return instance;
	}

	public static ViewGroup getSourceFrame() {
		return sourceFrame;
	}

	final void showBookSource() {
		sourceShown = true;
		downloadFrame.setVisibility(View.GONE);
		sourceFrame.setVisibility(View.VISIBLE);
		// The local bookstore page opens only when no page is open yet, so switching back keeps
		// the current page.
		if (PageNavigator.getInstance().getCurrentPage() == null) {
			PageNavigator.getInstance().openPage("local://bookstore", null, (byte) 3, null);
		} 
	}

	/**
	 * Mode 1 shows the tab title and mode 2 shows the text title; any other mode changes nothing.
	 */
	public final void setTitleMode(int mode, String title) {
		switch (mode) {
			case 1:{
				titleText.setVisibility(View.GONE);
				tabTitleLayout.setVisibility(View.VISIBLE);
				strTitleLayout.setVisibility(View.GONE);
				break;
			}
			case 2:{
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(title);
				tabTitleLayout.setVisibility(View.GONE);
				strTitleLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public final void showDownloadManager() {
		sourceShown = false;
		downloadFrame.setVisibility(View.VISIBLE);
		sourceFrame.setVisibility(View.GONE);
		// The download view is inflated once, the first time it is shown. Later calls reuse it and
		// call triggerYetClick.
		if (downloadFrame.getChildCount() == 0) {
			DownloadActivity downloadActivity = (DownloadActivity) ((LayoutInflater) this
					.getSystemService("layout_inflater")).inflate(
							R.layout.download, null);
			downloadActivity.setupViews();
			downloadFrame.addView(downloadActivity);
		} else {
			((DownloadActivity) downloadFrame.getChildAt(0))
					.triggerYetClick();
		}
	}

	public final boolean handleBack() {
		if (this.sourceShown) {
			BasePage basePage = PageNavigator.getInstance().getCurrentPage();
			// Back first steps back within the source pages. If there is nothing to go back to, or
			// the download frame is showing, the activity finishes and false is returned.
			boolean post = basePage != null ? basePage.goBack() : false;
			if (post) {
				return true;
			}
		}
		finish();
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		final int action = event.getAction();
		// Only key-down is handled here; the matching key-up still goes to the default dispatch.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			return this.handleBack();
		}
		return super.dispatchKeyEvent(event);
	}

	public void finish() {
		// Clears the navigator's pages before the activity finishes.
		PageNavigator.getInstance().clearAll();
		super.finish();
	}

	public void onCreate(Bundle bl) {
		super.onCreate(bl);
		this.setContentView(R.layout.bookstore);
		// The launching intent must carry extras. A missing pagetag falls back to bookstore, and
		// any other value keeps sourceShown at true.
		String stop = this.getIntent().getExtras().getString("pagetag");
		if (stop == null || stop.length() == 0) {
			stop = "bookstore";
		}
		if ("bookstore".equals(stop)) {
			this.sourceShown = true;
		} else if ("dlmanager".equals(stop)) {
			this.sourceShown = false;
		}
		BookstoreLauncher.openGoBook(this);
		// Both frames must be looked up before showBookSource or showDownloadManager runs below,
		// since both use them.
		sourceFrame = (ViewGroup) this.findViewById(R.id.bookSrcFrame);
		downloadFrame = (ViewGroup) this.findViewById(R.id.dlMagFrame);
		NetTaskManager.getInstance().attach(this);
		StoreResources.getInstance();
		BookshelfClickListener bookshelfClickListener = new BookshelfClickListener(
				this);
		this.findViewById(R.id.bookself).setOnClickListener(
				bookshelfClickListener);
		this.titleLayout = (RelativeLayout) this.findViewById(R.id.titlelayout);
		this.titleLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(this,
				"title", R.drawable.title));
		this.titleText = (TextView) this.findViewById(R.id.titleStr);
		this.tabTitleLayout = (RelativeLayout) this
				.findViewById(R.id.tabTitLayout);
		this.strTitleLayout = (RelativeLayout) this
				.findViewById(R.id.strTitLayout);
		this.strTitleLayout.setVisibility(View.GONE);
		Drawable drawable = SkinManager.getSkinDrawable(this, "button_left_n",
				R.drawable.button_left_n);
		Drawable drawable1 = SkinManager.getSkinDrawable(this, "button_left_y",
				R.drawable.button_left_y);
		Drawable drawable2 = SkinManager.getSkinDrawable(this, "button_right_n",
				R.drawable.button_right_n);
		Drawable drawable3 = SkinManager.getSkinDrawable(this, "button_right_y",
				R.drawable.button_right_y);
		this.sourceButton = (Button) this.findViewById(R.id.bookSrcBt);
		this.sourceButton.setTextColor(-1);
		Resources resources = Bookstore.instance.getResources();
		this.sourceButton.setText(resources.getString(R.string.bookstore_source));
		this.sourceButton.setBackgroundDrawable(drawable1);
		this.downloadButton = (Button) this.findViewById(R.id.dlMagBt);
		this.downloadButton.setTextColor(-1);
		this.downloadButton.setText(resources.getString(R.string.bookstore_downloadmanager));
		this.downloadButton.setBackgroundDrawable(drawable2);
		// The selected tab gets the _y drawable and the other gets the _n drawable, which matches
		// the pairs the listeners use.
		if (this.sourceShown) {
			this.sourceButton.setBackgroundDrawable(drawable1);
			this.downloadButton.setBackgroundDrawable(drawable2);
			this.showBookSource();
		} else {
			this.sourceButton.setBackgroundDrawable(drawable);
			this.downloadButton.setBackgroundDrawable(drawable3);
			this.showDownloadManager();
		}
		// The source listener gets the selected-source and normal-download drawables, and the
		// download listener gets the reverse pair.
		this.sourceButton.setOnClickListener(new SourceClickListener(this,
				drawable1, drawable2));
		this.downloadButton.setOnClickListener(new DownloadClickListener(this,
				drawable, drawable3));
	}

	protected void onDestroy() {
		super.onDestroy();
		PageNavigator.getInstance().clearAll();
		// The download view exists only if the download manager was shown at least once.
		if (downloadFrame.getChildCount() > 0) {
			((DownloadActivity) downloadFrame.getChildAt(0)).refreshAdapters();
		}
	}

	protected void onPause() {
		super.onPause();
		// Restores the screen timeout saved in GOBook while this screen is away.
		GOBook.setScreenOffTimeout(this, GOBook.originalScreenTimeout);
	}

	protected void onResume() {
		super.onResume();
		// Brightness mode 1 passes true.
		GOBook.applyBrightness(this, Settings2.selectionStart == 1);
	}

	protected void onStop() {
		super.onStop();
	}
}
