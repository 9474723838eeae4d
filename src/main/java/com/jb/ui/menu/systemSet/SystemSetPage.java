/*
 * Builds the settings screen from its inflated layout: a basic page with font, encoding, page-turn
 * mode, backlight and backup controls, and a read page with theme and day/night choices. Separate
 * listener classes change this page's package-private fields and the global Settings2 values.
 * applySettings then commits the pending changes and reports whether the reader must reprocess.
 * The font list merges font files from the system font directory and the user font directory, with
 * slot 0 reserved for the default font. One instance is kept in a static field, replaced by each
 * new construction.
 */
package com.jb.ui.menu.systemSet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.menuReading.tipmenu.M_ProgressBar;
import com.jb.ui.menu.menuReading.tipmenu.Tip_Set;
import com.jb.ui.menu.themeSet.ThemeGridView;
import com.jb.ui.menu.themeSet.ThemeManager;
import com.jb.ui.menu.themeSet.ThemePopMenu;
import com.jb.ui.page.detail.EncodingDialog;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemSetPage extends LinearLayout {
	public static String userFontDir = File.separator + "sdcard" + File.separator
			+ "GOBook" + File.separator + "font";
	private static String systemFontDir = File.separator
			+ "system" + File.separator + "fonts";

	/**
	 * Set by both constructors, so it always holds the most recently built page.
	 */
	private static SystemSetPage instance;

	/**
	 * Read by the listener classes for toasts, dialogs and skin lookups.
	 */
	Context context = null;
	
	// 当前视图模式
	private HistoryItem viewMode;

	LinearLayout parentLayout;// 父布局

	View basicPage, readPage;// 基本、阅读设置
	Button basicButton, readButton;// 两个设置按钮
	private RelativeLayout tabLayout;// tab布局
	private ImageView topLine;// 顶线

	private Spinner fontSpinner;// 字体列表
	private ArrayAdapter fontAdapter;// 字体适配器
	private String[] fontNames;// 获取可用字体名字
	
	private Button fontCodingButton;// 字体编码按钮
	
	private ImageView centerLine;// 中间竖线
	private ImageView flipSelected, scrollSelected, gestureSelected;

	private ImageButton flipButton, scrollButton, gestureButton;

	private M_ProgressBar backlightProgress;
	private Button backupButton, recoverButton;
	private ImageView backupCenterLine;
	
	//字体预览
	TextView previewText;

	ThemeGridView themeGridView;
	Button dayModeButton, nightModeButton;
	TextView dayModeText, nightModeText;
	/**
	 * Shared with the day and night listeners, which flip it and pass it to the theme grid.
	 */
	boolean dayMode = true;

	/**
	 * Entry i is the file path for spinner slot i+1, because slot 0 in fontNameList is the
	 * default-font label.
	 */
	List fontPaths = new ArrayList();
	private List fontNameList = new ArrayList();

	public SystemSetPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = this;
	}

	private SystemSetPage(Context context){
		super(context);
		this.context = context;
		instance = this;
	}
	
	/**
	 * Creates a page with the app's main instance as context only when none exists; no layout is
	 * inflated on this path.
	 */
	public static SystemSetPage getInstance(){
		if(null == instance){
			instance = new SystemSetPage(GOBook.instance);
		}
		return instance;
	}
	
	/**
	 * Non-null only after the encoding button is clicked; applySettings then saves its encoding.
	 */
	EncodingDialog pageMenu;
	/**
	 * 0 marks flip, 1 scroll and 2 gesture; any other value leaves all three markers unchanged.
	 */
	void updateTurnModeView(int mode) {
		switch (mode) {
		case 0:
			flipSelected.setVisibility(VISIBLE);
			scrollSelected.setVisibility(INVISIBLE);
			gestureSelected.setVisibility(INVISIBLE);
			break;
		case 1:
			flipSelected.setVisibility(INVISIBLE);
			scrollSelected.setVisibility(VISIBLE);
			gestureSelected.setVisibility(INVISIBLE);
			break;
		case 2:
			flipSelected.setVisibility(INVISIBLE);
			scrollSelected.setVisibility(INVISIBLE);
			gestureSelected.setVisibility(VISIBLE);
			break;
		}
	}

	
	/**
	 * Used to drop fonts whose reduced name already appears, so the first directory scanned wins
	 * for each name.
	 */
	private static boolean containsIgnoreCase(final List list,
			final String fontname) {
		for (int i = 0, size = list.size(); i < size; ++i) {
			if (fontname.equalsIgnoreCase((String) list.get(i)))
				return true;
		}
		return false;
	}
	
	/**按字体文件路径应用字体，路径为空时使用默认字体***/
	public static void applyFont(String pagePath) {
		// An empty or null path clears the stored path and falls back to the default typeface.
		if (pagePath == null || pagePath.length() == 0) {
			Settings2.pagePath = "";
			ThemeManager.getInstance().typeface = Typeface.create(Typeface.DEFAULT, 0);
		} else {
			// The path is stored even when the file is missing or cannot be loaded; in that case
			// the previous typeface stays in place.
			Settings2.pagePath = pagePath;
			File file = new File(pagePath);
			if (file.exists()) {
				try {
					Typeface typeface = Typeface.createFromFile(pagePath);
					if (typeface != null) {
						ThemeManager.getInstance().typeface = typeface;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (ThemeManager.getInstance().typeface == null) {
						ThemeManager.getInstance().typeface = null;
					}
				}
				
			}
		}
		// Whichever typeface was chosen is pushed to the reader and saved right away.
		ReaderControl.getInstance().setTypeface(ThemeManager.getInstance().typeface);
		BookDatabase.getInstance().saveDefaultSettings();
	}


	public static boolean isSdCardMounted() {
		// Any exception while querying storage state counts as not mounted.
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same name reduction as the system scan in onFinishInflate and runs after it, so a
	 * user font whose name matches a system font is skipped.
	 */
	private void loadUserFonts() {
		File file = new File(userFontDir);
		if (file.exists()) {
			String fontname;
			String fontPath;
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					fontname = files[i].getName();
					fontPath = new String(fontname);
					fontname = fontname.toLowerCase();
					// split takes a regular expression and drops trailing empty strings, so
					// "roboto-regular.ttf" becomes the single piece "roboto-regular".
					String[] tempString = fontname.split(".ttf");
					if (tempString != null && tempString.length == 1) {
						fontname = tempString[0];
						tempString = fontname.split("Droid");
						if (tempString != null && tempString.length == 2) {
							fontname = tempString[1];
						}
						// Keeps the part before a single hyphen, so "roboto-regular" becomes
						// "roboto"; names with two or more hyphens stay whole.
						tempString = fontname.split("-");
						if (tempString != null && tempString.length == 2) {
							fontname = tempString[0];
						}

						if (!containsIgnoreCase(fontNameList, fontname)) {
							fontNameList.add(fontname);
							// Added together with the name, which keeps the two lists aligned.
							fontPaths.add(userFontDir + File.separator
									+ fontPath);
						}
					}

				}
			}
		}
	}

	private void buildFontNameArray() {
		// Copies the list into the array that the spinner adapter is given.
		fontNames = new String[fontNameList.size()];
		for (int i = 0, size = fontNames.length; i < size; ++i) {
			fontNames[i] = (String) fontNameList.get(i);
		}
	}
	
	public final void setFontCodingLabel(String lable) {
		if(fontCodingButton != null){
			fontCodingButton.setText(lable);
		}
	}
	
	/**
	 * 应用当前设置并返回true；若翻页方式或编码改变需要重新处理则返回false
	 */
	public final boolean applySettings() {
		boolean ret = true;
		
		if(viewMode != null) {
			if (viewMode.getType() == 6) {
				
				// selectionEnd chooses between theme 0 with pageStep and theme 1 with pageRatio.
				if (Settings2.selectionEnd == 0) {
					GOBook.getInstance().reader.onPageLoaded(
							ThemeManager.getInstance().getTheme(0, Settings2.pageStep));
				} else {
					GOBook.getInstance().reader.onPageLoaded(
							ThemeManager.getInstance().getTheme(1, Settings2.pageRatio));
				}
				// Reprocessing is needed only when a turn mode was picked on this page (not -1)
				// and it differs from the mode saved when the page was built; for example, a saved
				// 0 and a pending 2 apply the change.
				if (pendingTurnMode != -1 && savedTurnMode != pendingTurnMode) {
					if (viewMode != null
							&& viewMode.getType() == 6) {
						if (GOBook.getInstance() != null) {
							ReaderControl.getInstance().applyModeChange(Settings2.scrollLimit, savedTurnMode);
						}
						BookDatabase.getInstance().saveDefaultSettings();
						ret = false;
					}
				}
				if (pageMenu != null) {
					// The encoding is saved only for file type 2.
					if(2 == ReaderControl.getInstance().getFileType()){
						pageMenu.saveEncoding();
						ret = false;
					}
				}
			}
		}
		// Settings are saved on every call, even when viewMode is null.
		BookDatabase.getInstance().saveDefaultSettings();
		return ret;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Records which history entry is showing, since applySettings depends on it.
		viewMode = HistoryManager.getInstance().current();

		// Cleared so that a repeated inflate does not duplicate the default label or the font
		// names.
		fontNameList.clear();
		String fontname;
		// The default-font label takes spinner slot 0.
		fontNameList.add(context.getString(R.string.sys_font));
		File file = new File(systemFontDir);
		if (file.exists()) {
			String fontPath;
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					fontname = files[i].getName();
					fontPath = new String(fontname);
					fontname = fontname.toLowerCase();
					String[] tempString = fontname.split(".ttf");
					if (tempString != null && tempString.length == 1) {
						fontname = tempString[0];
						tempString = fontname.split("Droid");
						if (tempString != null && tempString.length == 2) {
							fontname = tempString[1];
						}
						tempString = fontname.split("-");
						if (tempString != null && tempString.length == 2) {
							fontname = tempString[0];
						}

						// Fonts whose reduced name contains "androidclock" are left out of the
						// list.
						if (!containsIgnoreCase(fontNameList, fontname)
								&& !fontname.contains("androidclock")) {
							fontNameList.add(fontname);
							fontPaths.add(systemFontDir + File.separator
									+ fontPath);
						}
					}
				}
			}
		}
		loadUserFonts();
		buildFontNameArray();
		// The same background colour is used for this panel and both sub-pages.
		setBackgroundDrawable(new ColorDrawable(-2565669));
		// 按钮左右背景
		Drawable leftButtonDrawableY = SkinManager.getSkinDrawable(context,"button_left_n", R.drawable.button_left_n);
		Drawable leftButtonDrawableN = SkinManager.getSkinDrawable(context,"button_left_y", R.drawable.button_left_y);
		Drawable rightButtonDrawableY = SkinManager.getSkinDrawable(context,"button_right_n", R.drawable.button_right_n);
		Drawable rightButtonDrawableN = SkinManager.getSkinDrawable(context,"button_right_y", R.drawable.button_right_y);

		// 基本、阅读设置
		basicButton = (Button) findViewById(R.id.systemset_basicBtn);
		basicButton.setTextColor(Color.WHITE);
		basicButton.setText(R.string.menu_basic_setting);
		basicButton.setBackgroundDrawable(leftButtonDrawableN);

		readButton = (Button) findViewById(R.id.systemset_readBtn);
		readButton.setTextColor(Color.WHITE);
		readButton.setText(R.string.menu_theme);
		readButton.setBackgroundDrawable(rightButtonDrawableY);

		// 标题背景
		tabLayout = (RelativeLayout) findViewById(R.id.tabLayout);
		tabLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(context,
				"title", R.drawable.title));

		// 设置页
		parentLayout = (LinearLayout) findViewById(R.id.parent);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		basicPage = inflater.inflate(R.layout.page_systemset_basic, null);
		basicPage.setBackgroundDrawable(new ColorDrawable(
				-2565669));
		readPage = inflater.inflate(R.layout.page_systemset_read, null);
		readPage.setBackgroundDrawable(new ColorDrawable(
				-2565669));
		// Only the basic page is attached here; the read page is built but not added at this
		// point.
		parentLayout.addView(basicPage);
		// 两个选项按钮事件
		basicButton.setOnClickListener(new DayThemeClickListener(this, leftButtonDrawableN,
				rightButtonDrawableY));
		readButton.setOnClickListener(new NightThemeClickListener(this,leftButtonDrawableY,rightButtonDrawableN));

		// 顶线
		topLine = (ImageView) findViewById(R.id.topline);
		topLine.setImageDrawable(SkinManager.getSkinDrawable(context, "topline",
				R.drawable.topline));

		Drawable preview_bg = SkinManager.getSkinDrawable(context, "preview_bg",
				R.drawable.preview_bg);
		previewText = (TextView) basicPage.findViewById(R.id.preview);
		
		RelativeLayout previewLayout = (RelativeLayout) basicPage
				.findViewById(R.id.preview_layout);
		previewLayout.setBackgroundDrawable(preview_bg);
		
		// 第2个分子项
		RelativeLayout layout02 = (RelativeLayout) basicPage
				.findViewById(R.id.layout02);

		// 字体
		fontSpinner = (Spinner) basicPage.findViewById(R.id.fontSet_spinner);
		fontSpinner.setBackgroundDrawable(SkinManager.getSkinDrawable(context,
				"fontset_spinner", R.drawable.fontset_spinner));
		fontSpinner.setPrompt(context.getString(R.string.font_set));

		// 字体适配
		fontAdapter = new ArrayAdapter(GOBook.getInstance(),
				R.layout.my_fset_spinner, fontNames);
		fontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(fontAdapter);

		// 初始字体
		int fontCount = fontPaths.size();
		if (null != Settings2.pagePath && Settings2.pagePath.length() > 0) {
			for (int i = 0; i < fontCount; i++) {
				if (((String) fontPaths.get(i)).equals(Settings2.pagePath)) {
					// Spinner slots are one past fontPaths indices; if the saved path matches no
					// entry, no selection is made here.
					fontSpinner.setSelection(i + 1);
				}
			}
		} else {
			fontSpinner.setSelection(0);
		}

		// 字体监听
		fontSpinner.setOnItemSelectedListener(new FontSelectListener(this));

		// 字体编码
		fontCodingButton = (Button) basicPage.findViewById(R.id.fontCoding);
		fontCodingButton.setTextColor(SkinColors.systemsetSubTitle2TextColor);
		fontCodingButton.setBackgroundDrawable(SkinManager.getSkinDrawable(context,
				"fontset_spinner", R.drawable.fontset_spinner));
		fontCodingButton.setOnClickListener(new FontCodingClickListener(this));
		
		// 中间竖线
		Drawable centerline = SkinManager.getBitmapDrawable(context,
				"setitem_line", R.drawable.setitem_line);
		// 中间分割线
		centerLine = (ImageView) layout02.findViewById(R.id.center_line);
		centerLine.setBackgroundDrawable(centerline);

		
		// F 翻转选择
		Drawable flip_sel = SkinManager.getBitmapDrawable(context, "flip_sel",
				R.drawable.flip_sel);
		flipSelected = (ImageView) basicPage.findViewById(R.id.flip_sel);
		flipSelected.setImageDrawable(flip_sel);
		// S 翻转选择
		scrollSelected = (ImageView) basicPage.findViewById(R.id.scroll_sel);
		scrollSelected.setImageDrawable(flip_sel);
		// G 翻转选择
		gestureSelected = (ImageView) basicPage.findViewById(R.id.gesture_sel);
		gestureSelected.setImageDrawable(flip_sel);
		// Shows the marker for the mode currently in the global setting.
		updateTurnModeView(Settings2.scrollLimit);

		// 翻转
		flipButton = (ImageButton) basicPage.findViewById(R.id.flip_btn);
		flipButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(context,
				"flip_bg", R.drawable.flip_bg));
		// The flip and scroll buttons use listener classes whose code is not in this document.
		flipButton.setOnClickListener(new DayModeClickListener2(this));

		// 滚动
		scrollButton = (ImageButton) basicPage.findViewById(R.id.scroll_btn);
		scrollButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(
				context, "scroll_bg", R.drawable.scroll_bg));
		scrollButton.setOnClickListener(new NightModeClickListener2(this));

		// 手势
		gestureButton = (ImageButton) basicPage.findViewById(R.id.gesture_btn);
		gestureButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(
				context, "gesture_bg", R.drawable.gesture_bg));
		gestureButton.setOnClickListener(new GestureClickListener(this));

		// 背光

		backlightProgress = (M_ProgressBar) basicPage
				.findViewById(R.id.backlightPro);
		// The backlight bar is configured and synced to the stored value before it is shown.
		backlightProgress.setMode(1);
		Tip_Set.mode = 0;
		backlightProgress.syncValueFromSetting();

		// 备份、恢复
		RelativeLayout backup_recover = (RelativeLayout) basicPage
				.findViewById(R.id.backup_recover_layout);
		backupButton = (Button) basicPage.findViewById(R.id.backup);
		backupButton.setOnClickListener(new BackupClickListener(this));
		recoverButton = (Button) basicPage.findViewById(R.id.recover);
		recoverButton.setOnClickListener(new RecoverClickListener(this));

		// 中间分割线
		backupCenterLine = (ImageView) backup_recover
				.findViewById(R.id.center_line);
		backupCenterLine.setBackgroundDrawable(centerline);

		// 阅读设置
		themeGridView = (ThemeGridView) readPage.findViewById(R.id.themeGridView);
		themeGridView.init(this, context);
		// The grid starts in day mode because dayMode defaults to true.
		themeGridView.setDayMode(dayMode);

		Drawable daymode_seled = SkinManager.getSkinDrawable(context,
				"btn_daymode_bg", R.drawable.btn_daymode_bg);
		// Both the day and night selected looks load the same skin drawable; mode_btn_unsel is the
		// unselected look.
		Drawable nightmode_seled = SkinManager.getSkinDrawable(context,
				"btn_daymode_bg", R.drawable.btn_daymode_bg);
		Drawable daynight_selector = SkinManager.getSkinDrawable(context,
				"mode_btn_unsel", R.drawable.mode_btn_unsel);

		dayModeText = (TextView) readPage
				.findViewById(R.id.daymode_tv);
		nightModeText = (TextView) readPage
				.findViewById(R.id.nightmode_tv);

		dayModeButton = (Button) readPage.findViewById(R.id.daymode);
		dayModeButton.setBackgroundDrawable(daymode_seled);
		dayModeText.setText(R.string.day_theme);
		// The day label starts with the accent colour to match dayMode starting true.
		dayModeText.setTextColor(0xff2274b9);
		dayModeText.setTextSize(15);
		nightModeButton = (Button) readPage.findViewById(R.id.nightmode);
		nightModeButton.setBackgroundDrawable(daynight_selector);
		nightModeText.setText(R.string.night_theme);
		nightModeText.setTextColor(0xff626262);
		nightModeText.setTextSize(15);

		// Each mode listener gets its own button's selected look and the other button's unselected
		// look, in day-then-night order.
		dayModeButton
				.setOnClickListener(new DayModeClickListener(this, daymode_seled, daynight_selector));
		nightModeButton
				.setOnClickListener(new NightModeClickListener(this, 
						daynight_selector,nightmode_seled));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only closes an open theme popup; the event still goes to the superclass, whose
			// result is returned.
			if(ThemePopMenu.getInstance(context,ThemePopMenu.mode).popupWindow.isShowing()){
				ThemePopMenu.getInstance(context,ThemePopMenu.mode).popupWindow.dismiss();
			}
			break;
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	
	/**
	 * -1 means no turn mode has been picked on this page yet.
	 */
	int pendingTurnMode = -1;

	/**
	 * Field initializers run at construction, so this holds the global turn mode from when the
	 * page was built, before any button changes it.
	 */
	private int savedTurnMode = Settings2.scrollLimit;
	public Handler handler = new SettingsHandler(this);
}
