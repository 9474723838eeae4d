/*
 * Lets the user browse device folders, pick book files (txt, epub, umd, pdf, fb2) and import them
 * into the book database, either from the folder on screen or after a recursive auto scan. Folder
 * listing, scanning and importing each run on a background thread, and listing and scanning
 * results reach the handler as numbered messages. The shared items list feeds the adapter and is
 * rebuilt from those results. The flags scanning and importing block clicks and buttons while work
 * runs, and clearing scanning is how a scan is stopped. Import mode swaps the bottom button bar
 * and keeps the adapter's selected positions in step with row checkboxes.
 */
package com.jb.gobook;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.book.config.Settings2;
import com.jb.book.parse.BookParser;
import com.jb.data.BookDatabase;
import com.jb.data.BookInfo;
import com.jb.data.BookRecord;
import com.jb.ui.cover.CoverQueue;
import com.jb.ui.importer.DirListAdapter;
import com.jb.ui.importer.ImportTypeDialog;
import com.jb.ui.importer.PinyinSorter;
import com.jb.ui.page.bookManager.Page_bookManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 导入页面
 * 管理多本导入
 * 
 */
public class DirBrowser extends ListActivity {

	/** 单例对象*/
	private static DirBrowser instance;
	
	/** 文件分隔符*/
	public static final String fileSeparator = File.separator;
	/** 导入模式标记*/
	public static boolean importMode = false;

	/** 弹出对话框*/
	static ImportTypeDialog importDialog;
	
	/** 自动扫描按钮*/
	Button autoScanButton;
	/** 当前列表中所有书籍信息对象*/
	ArrayList items = new ArrayList();
	/** 当前选中的路径*/
	String currentPath = Settings2.sdRoot;
	/** 列表适配器*/
	DirListAdapter adapter;
	/** 显示当前路径文字*/
	TextView pathTextView;
	/** 文件夹图片*/
	public BitmapDrawable folderIcon;
	/** 文本文档图标*/
	public BitmapDrawable txtIcon;
	/** EPUB文件图标*/
	public BitmapDrawable epubIcon;
	/** UMD文件图标*/
	public BitmapDrawable umdIcon;
	/** PDF文件图标*/
	public BitmapDrawable pdfIcon;
	/** FB2文件图标*/
	public BitmapDrawable fb2Icon;
	/** 向上返回一级目录按钮图标*/
	public BitmapDrawable goBackIcon;
	/** 自动扫描按钮背景*/
	private Drawable autoScanDrawable;
	/** 导入按钮*/
	public Button importButton;
	/** 列表*/
	ListView listView;
	/** 标题布局*/
	private LinearLayout titleLayout;
	/** 包含第一步的按钮布局*/
	LinearLayout buttonLayout01;
	/** 包含第二步的按钮布局*/
	LinearLayout buttonLayout02;
	/** 全选按钮*/
	Button selectAllButton;
	/** 取消导入按钮*/
	private Button cancelImportButton;
	/** 批量导入按钮*/
	Button batchImportButton;
	/** 返回书架按钮*/
	private Button backButton;
	/** 列表项分隔线*/
	private BitmapDrawable dividerDrawable;
	/** 是否全选标记*/
	boolean allSelected = false;
	/** 进度条*/
	ProgressBar progressBar;
	/** 扫描标记*/
	boolean scanning = false;
	/** 是否正在导入*/
	boolean importing = false;
	/** 自动扫描标记*/
	private boolean scanStarted = false;
	/** 当前导入书籍在列表里的序号*/
	int importIndex = 0;

	/** 系统目录名称数组*/
	private String[] ignorePaths = { "proc", "mnt", "sbin", "system", "root", "sys" };
	/** 自动扫描进度框*/
	private ProgressBar scanProgressBar;
	/** 进度框显示的路径*/
	TextView scanDirText;
	/** 进度框显示的文件数量*/
	TextView scanFileText;
	/** 进度框*/
	Toast scanToast;
	/** 扫描路径*/
	String scanPath;
	/** 找到的文件夹数量*/
	int dirCount;
	/** 找到的文件数量*/
	int fileCount;
	/** 用于处理信息的handler*/
	Handler handler = new DirBrowserHandler(this);
	
	/** 警告对话框*/
	AlertDialog alertDialog = null;

	/**
	 * 构造
	 */
	public DirBrowser() {
		// Each constructed browser replaces the shared instance, so getInstance returns the most
		// recently created one.
		instance = this;
	}

	/**
	 * 添加书籍
	 * @param library 插入到数据库中的书籍
	 * @return 返回该书籍对象
	 */
	public static BookRecord addBook(BookRecord library) {
		
		// Every stored book is read because the full list, with the new book added, is sorted and
		// passed to insertBooks below.
		BookDatabase db = BookDatabase.getInstance();
		ArrayList books = (ArrayList) db.getAllBooks();

		for (Iterator iterator = books.iterator(); iterator.hasNext();) {
			BookRecord book = (BookRecord) iterator.next();

			// endsWith rather than equals, so a stored /mnt/sdcard/a.txt also matches a new
			// /sdcard/a.txt; on a match the stored record is returned and nothing is written, so
			// importing the same file twice keeps one entry.
			if (book.localPath.endsWith(library.localPath)) {
				return book;
			}
		}

		books.add(library);

		com.jb.ui.page.bookcase.PinyinSorter sorter = com.jb.ui.page.bookcase.PinyinSorter.getInstance();
		// The whole list, not only the new book, is sorted with the bookcase's pinyin sorter
		// before it is inserted.
		ArrayList sortedBooks = (ArrayList) sorter.sortByPinyin(books);

		BookDatabase.getInstance();
		BookDatabase.insertBooks(sortedBooks);

		// The bookcase page is refreshed and its changes saved only when the main screen and its
		// bookcase page exist, so adding works without them.
		if ((GOBook.mainScreen != null) && (GOBook.mainScreen.bookcasePage != null)) {
			GOBook.mainScreen.bookcasePage.setPageType(Page_bookcase.pageType, true);

			Page_bookcase.saveBookChanges();
		}

		// A newly added book returns the caller's own record.
		return library;
	}

	/**
	 * 根据书籍信息创建书籍记录
	 * @param info 书籍信息对象
	 * @param groupId 0：组值为0；1：当前组
	 * @return 书籍记录
	 */
	static BookRecord createBookRecord(BookInfo info, int groupId) {
		String title = info.getTitle();
		// A null or empty title becomes "?" so every record has a name.
		String name = title == null || title.equals("") ? "?" : title;

		BookRecord book = new BookRecord(name, info.getAuthor(), info.getCount(), null);

		// groupId 0 puts the book in group 0 and 1 in the group currently open in the book
		// manager; any other value leaves whatever group the BookRecord constructor set.
		switch (groupId) {
		case 0:
			book.group = 0;
			break;
		case 1:
			book.group = Page_bookManager.currentGroupId;
			break;
		default:
			break;
		}

		return book;
	}

	/**
	 * 获取当前单例对象
	 * @return DirBrowser
	 */
	public static DirBrowser getInstance() {

		// An instance created here has not gone through onCreate, so its views and adapter are
		// still null.
		if (instance == null) {
			instance = new DirBrowser();
		}

		return instance;
	}

	/**
	 * 格式化日期
	 * @param f 文件
	 * @return 格式：yyyy-MM-dd HH:mm:ss
	 */
	private static String formatDate(File f) {
		// lastModified is milliseconds since the epoch, or 0 for a missing file, which then
		// formats as the epoch in the local time zone.
		long time = f.lastModified();

		// A new formatter is made on each call, using the default locale and time zone.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d = new Date(time);

		return format.format(d);
	}

    /**
     * 提交书籍信息
     * @param bInfo 书籍信息对象
     */
    private void postBookInfo(BookInfo bInfo) {
    	// Hands one result to the handler as message 4 from whatever thread calls it, so the
    	// handler, not the scanning thread, applies each result.
    	Message msg = handler.obtainMessage();
    	
    	msg.what = 4;
    	msg.obj = bInfo;
    	
    	handler.sendMessage(msg);
    }
	
    /**
     * 扫描文件夹
     * @param folder 文件夹
     * @param exts 文件类型集合
     */
	final void scanDirectory(File folder, int[] exts) {
		// A missing folder is silently skipped.
		if (folder.exists()) {
			// A null filter means all five types; codes 0 to 4 select txt, epub, umd, pdf and fb2
			// in the switch below.
			if (exts == null) {
				exts = new int[5];
				exts[0] = 0;
				exts[1] = 1;
				exts[2] = 2;
				exts[3] = 3;
				exts[4] = 4;
			}

			// listFiles returns null for a folder that can't be read, and such a folder is
			// skipped.
			File files[] = folder.listFiles();
			
			if (files != null) {
				// scanning is rechecked before each entry, so clearing it through the back key,
				// onPause or exitScan unwinds the whole recursion within one entry per level.
				for (int i = 0; i < files.length && scanning; i++) {
					if (files[i].isDirectory()) {
						// Every subfolder visited is counted, even one that yields no books.
						dirCount++;
						
						scanDirectory(files[i], exts);
					} else {
						String name = files[i].getName();

						// 排除小于1KB的文件
						if (files[i].length() < 1024) {
							// Files under 1024 bytes are dropped before any name check.
							continue;
						}

						boolean isMatched = false;
						int extId = -1;
						
						// Tries each requested code in order and stops at the first extension that
						// matches; codes outside 0 to 4 match nothing. The stored type id differs
						// from the filter code: txt 0→2, epub 1→1, umd 2→3, pdf 3→4, fb2 4→5. For
						// example with exts {1, 3}, a file Book.PDF fails code 1, then code 3
						// matches without regard to case and extId becomes 4.
						for (int j = 0; j < exts.length; j++) 
						{
							switch (exts[j])
							{
							case 0:
								if (name.toLowerCase().endsWith(".txt"))
								{
									isMatched = true;
									extId = 2;
								}
								break;
							case 1:
								if (name.toLowerCase().endsWith(".epub"))
								{
									isMatched = true;
									extId = 1;
								}
								break;
							case 2:
								if (name.toLowerCase().endsWith(".umd"))
								{
									isMatched = true;
									extId = 3;
								}
								break;
							case 3:
								if (name.toLowerCase().endsWith(".pdf"))
								{
									isMatched = true;
									extId = 4;
								}
								break;
							case 4:
								if (name.toLowerCase().endsWith(".fb2"))
								{
									isMatched = true;
									extId = 5;
								}
								break;
							default:
								isMatched = false;
								break;
							}
							
							if (isMatched)
							{
								break;
							}
						}
						
						if (isMatched) 
						{
							fileCount++;
							
							// The title is the name before the last dot, so "my.book.txt" gives
							// "my.book"; a matched name always ends in an extension, so the dot is
							// present.
							BookInfo bInfo = new BookInfo(name.substring(0, name.lastIndexOf(".")), files[i]
									.getAbsolutePath(), extId, formatDate(files[i]), 0);
							
					        //添加新项，提交
					        postBookInfo(bInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * 根据组ID，以及文件夹路径，收集组内的书籍TXT\EPUB\UMD\PDF\FB2
	 * @param list 收集结果
	 * @param folder 文件夹
	 * @param groupId 组ID值
	 */
	final void collectBooks(ArrayList list, File folder, int groupId) {
		// Recurses through every subfolder, with no size limit and no system-folder filter, and
		// adds a BookRecord for each file whose type BookParser recognises.
		File[] files = folder.listFiles();
		if (files != null) {
			File[] arrayOfFile1 = files;
			for (File file : arrayOfFile1) {
				String name = file.getName();
				if (file.isDirectory())
					collectBooks(list, file, groupId);
				else {
					int previewType = BookParser.getFileType(name);
					if (previewType != -1) {
						if ((name == null) || (name.equals("")))
							name = "?";
						// The record's title is the part of the name before the last dot, and the
						// parsed file type is passed to the record.
						BookRecord localBook = new BookRecord(name.substring(0, name.lastIndexOf(".")), file.getPath(), previewType,
								null);
						// Same group rule as createBookRecord: 0 gives group 0, 1 gives the
						// current manager group, and any other value keeps the constructor's
						// default.
						switch (groupId) {
						case 0:
							localBook.group = 0;
							break;
						case 1:
							localBook.group = Page_bookManager.currentGroupId;
						}
						list.add(localBook);
					}
				}
			}
		}
	}
	
	/**
	 * 加载路径
	 * @param dirPath 文件夹路径
	 */
	private void loadDirectory(String dirPath) {
		// scanning is set before the listing thread starts, so taps and imports are refused while
		// the folder loads; loadFolder clears it itself only when the path is missing.
		scanning = true;

		Thread t = new Thread(new DirBrowserPathTask(this, dirPath));
		
		t.start();
	}

	/**
	 * 上级路径
	 * @param path 文件夹路径
	 * @return 上级路径
	 */
	final String parentPath(String path) {
		
		// For /sdcard/books the last separator is at index 7, giving /sdcard; for /sdcard it is at
		// 0, giving the root. The cut is taken from currentPath, and every call site passes
		// currentPath itself.
		int index = path.lastIndexOf(File.separator);
		
		return index == 0 ? fileSeparator : currentPath.substring(0, index);
	}

	/**
	 * 重置全选并根据列表内容更新按钮状态
	 */
	void updateButtonStates() {
		// Any selection is cleared first, because positions refer to the old list contents.
		selectAllButton.setText(R.string.all_select);
		adapter.getSelectedPositions().clear();
		allSelected = false;

		// With no entries at all, both import buttons and the auto scan button are made
		// unclickable and given the disabled colour.
		if (items.size() == 0) {
			batchImportButton.setClickable(false);
			batchImportButton.setTextColor(-723724);
			importButton.setClickable(false);
			importButton.setTextColor(-723724);

			if (getFolderItems().size() == 0) {
				autoScanButton.setClickable(false);
				autoScanButton.setTextColor(1998725666);
			} else {
				autoScanButton.setClickable(true);
				autoScanButton.setTextColor(SkinColors.pageImportAutoScanTextColor);
			}
		} else {
			batchImportButton.setClickable(true);
			batchImportButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
			importButton.setClickable(true);
			importButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
			autoScanButton.setClickable(true);
			autoScanButton.setTextColor(SkinColors.pageImportAutoScanTextColor);
		}

		if (getBookItems().size() != 0) {
			batchImportButton.setClickable(true);
			batchImportButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
			importButton.setClickable(true);
			importButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		}
	}

	/**
	 * 加载皮肤图片
	 */
	private void loadSkinDrawables()
	{
		// Each image is looked up in the current skin by name, with the bundled resource id passed
		// alongside; onStop nulls these fields and onResume calls this again.
		this.dividerDrawable = SkinManager.getBitmapDrawable(this, "dirlist_divider", R.drawable.dirlist_divider);

		this.folderIcon = SkinManager.getBitmapDrawable(this, "foldericon", R.drawable.foldericon);
		this.goBackIcon = SkinManager.getBitmapDrawable(this, "goback", R.drawable.goback);

		this.txtIcon = SkinManager.getBitmapDrawable(this, "txtfile", R.drawable.txtfile);
		this.epubIcon = SkinManager.getBitmapDrawable(this, "epubfile", R.drawable.epubfile);
		this.umdIcon = SkinManager.getBitmapDrawable(this, "umdfile", R.drawable.umdfile);
		this.pdfIcon = SkinManager.getBitmapDrawable(this, "pdffile", R.drawable.pdffile);
		this.fb2Icon = SkinManager.getBitmapDrawable(this, "fb2file", R.drawable.fb2file);

		autoScanDrawable = SkinManager.getSkinDrawable(this, "mbutton_autoscan", R.drawable.mbutton_autoscan);

	}

	/**
	 * 非根目录时在列表最前面加入返回上级目录项
	 */
	void addParentItem() {
		// At the root no parent entry is added. Elsewhere a " . . " entry goes to index 0 with the
		// parent path in its author field and a reset count, and onListItemClick treats a count of
		// 0 as going up.
		if (!fileSeparator.equals(currentPath)) {
			BookInfo parent = new BookInfo();
			parent.resetCount();
			parent.setTitle(" . . ");
			parent.setAuthor(parentPath(currentPath));
			items.add(0, parent);
		}
	}
	
	/**
	 * 返回上级路径（点击向上返回一级目录按钮）
	 */
	private void goUp() {
		// Selections are dropped before the path changes because their positions would point into
		// the new listing.
		allSelected = false;

		selectAllButton.setText(R.string.all_select);

		adapter.getSelectedPositions().clear();

		currentPath = parentPath(currentPath);

		loadDirectory(currentPath);
	}

	/**
	 * 进入导入模式
	 */
	final void enterImportMode() {
		// Only switches the bottom bars and redraws the rows; selections made so far are kept,
		// which lets onListItemClick add the tapped book right after.
		importMode = true;
		allSelected = false;

		this.buttonLayout01.setVisibility(View.GONE);
		this.buttonLayout02.setVisibility(View.VISIBLE);

		autoScanButton.setClickable(true);

		DirListAdapter adapter = (DirListAdapter) this.listView.getAdapter();

		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前书籍项集合
	 * @return ArrayList
	 */
	final ArrayList getBookItems() {
		// Books are entries whose count is not -1 and getFolderItems takes exactly the -1 entries,
		// so the two lists split items with no overlap and nothing left out.
		ArrayList bookList = new ArrayList();

		for (int i = 0; i < items.size(); i++) {
			if (((BookInfo) items.get(i)).getCount() != -1) {
				bookList.add((BookInfo) items.get(i));
			}
		}

		return bookList;
	}

	/**
	 * 获取当前文件夹项集合
	 * @return ArrayList
	 */
	final ArrayList getFolderItems() {
		ArrayList folderList = new ArrayList();

		for (int i = 0; i < items.size(); i++) {
			if (((BookInfo) items.get(i)).getCount() == -1) {
				folderList.add((BookInfo) items.get(i));
			}
		}

		return folderList;
	}

	/**
	 * 显示导入类型对话框
	 */
	void showImportDialog() {
		// A new dialog object is built on each call, but it is shown only when no earlier alert is
		// on screen, so repeated taps show one dialog.
		importDialog = new ImportTypeDialog(this);

		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = importDialog.show();
		}
	}

	/**
	 * 退出导入模式
	 */
	void exitImportMode() {
		// Restores the first button bar, clears the static mode flag and every selection, then
		// redraws the list.
		buttonLayout01.setVisibility(View.VISIBLE);
		buttonLayout02.setVisibility(View.GONE);

		importMode = false;

		selectAllButton.setText(R.string.all_select);
		adapter.getSelectedPositions().clear();

		((DirListAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 导入选中的书籍
	 */
	void importSelectedBooks() {
		// Checks run in order: a running scan shows a toast, a running import is ignored without
		// feedback, and an empty selection shows a toast; only otherwise does an import start.
		if (scanning) {
			Toast.makeText(this, getString(R.string.scaning), 0).show();
		} else if (!importing) {
			if (adapter.getSelectedPositions().isEmpty()) {
				Toast.makeText(this, GOBook.getInstance().getString(R.string.no_select_anybook), 0).show();
			} else {
				CoverQueue.getInstance();
				CoverQueue.clear();

				// importing is set on this thread before the worker starts, so a second tap can't
				// start another import until resetImporting clears it.
				importing = true;

				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.importing));
				// The progress dialog can't be dismissed by the user and is handed to the import
				// task.
				dialog.setCancelable(false);

				if (!dialog.isShowing()) {
					dialog.show();
				}

				pathTextView.setText(getString(R.string.importing));
				// Reset to 0 before each import.
				importIndex = 0;

				new Thread(new DirBrowserImportTask(this, dialog)).start();
			}
		}
	}

	/**
	 * 提交空的书籍信息
	 */
	void postEmptyBookInfo() {
		// Sends message 4 with a null object instead of a BookInfo.
		postBookInfo(null);
	}

	/**
	 * 清除正在导入标记
	 */
	void resetImporting() {
		importing = false;
	}

	/**
	 * 开始自动扫描
	 * @param exts 文件类型
	 */
	public final void startScan(int[] exts) {
		// 重置全选
		selectAllButton.setText(R.string.all_select);
		// Selections are dropped because the scan empties items below.
		adapter.getSelectedPositions().clear();
		allSelected = false;

		// At the root the scan starts from /sdcard rather than the whole file system; elsewhere it
		// covers the folder on screen and everything below it.
		if (this.currentPath.equals(fileSeparator)) {
			scanPath = fileSeparator + "sdcard";
		} else {
			scanPath = this.currentPath;
		}

		this.scanStarted = true;
		// The auto scan button is hidden during the scan; the back key shows it again.
		this.autoScanButton.setVisibility(View.GONE);

		// The string is the standard layout inflater service name.
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");

		View layout = inflater.inflate(R.layout.scanfile, null, false);

		layout.setBackgroundResource(android.R.drawable.toast_frame);

		scanProgressBar = ((ProgressBar) layout.findViewById(R.id.ProgressBar));
		scanDirText = ((TextView) layout.findViewById(R.id.TextDir));
		scanFileText = ((TextView) layout.findViewById(R.id.TextFile));

		scanProgressBar.setVisibility(View.VISIBLE);

		scanToast = new Toast(this);

		// Duration 0 is the short toast length and gravity 17 centres the toast; this method
		// builds it but does not show it.
		scanToast.setDuration(0);
		scanToast.setView(layout);
		scanToast.setGravity(17, 0, 0);

		try {
			// items and both counters are reset before either thread starts, so results posted by
			// the scan build a fresh list.
			items.clear();
			dirCount = 0;
			fileCount = 0;

			DirBrowserScanThread at = new DirBrowserScanThread(this, exts);
			
			at.start();
			
			// A second thread runs beside the scan thread, and both receive this browser.
			new DirBrowserPollThread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists one folder on the calling thread and passes the result to the handler. Returns true
	 * only when the listing is sent as message 5 for the path still on screen, with folders first
	 * and then books, each in listFiles order. It returns false and sends message 1 when the path
	 * is missing or when currentPath changed during the listing; for example, loading /sdcard/a
	 * after the user has opened /sdcard/b sends only message 1, so those rows never reach the
	 * list.
	 */
	public final boolean loadFolder(String strFolder)
	{
		boolean result = true;

		ArrayList folderList = new ArrayList();
		ArrayList bookList = new ArrayList();

		File f = new File(strFolder);

		if ((f.exists()) && (f.isDirectory())) {
			File[] files = f.listFiles();

			if (files != null) {
				File[] arrayOfFile1 = files;

				for (File file : arrayOfFile1) {
					if (file.isDirectory()) {
						boolean ignore = false;

						// System folder names are hidden only when listing the root; a folder
						// named sys under /sdcard still shows.
						if (currentPath.equals(fileSeparator)) {
							String dir = file.getName();
							String[] arrayOfString1 = ignorePaths;

							for (String ignorePath : arrayOfString1) {
								if (ignorePath.equals(dir)) {
									ignore = true;

									break;
								}
							}
						}

						if (!ignore) {
							// The folder's child count is stored too, or 0 when its contents can't
							// be read.
							if (file.listFiles() != null)
								folderList
										.add(new BookInfo(file.getName(), file.getPath(), -1, formatDate(file), file.listFiles().length));
							else
								folderList.add(new BookInfo(file.getName(), file.getPath(), -1, formatDate(file), 0));
						}

					} else {
						String name = file.getName();

						int fileType = BookParser.getFileType(name);

						// Only files BookParser accepts become rows, and unlike scanDirectory
						// there is no minimum size here.
						if (BookParser.isPositive(fileType)) {
							// A name like ".txt" leaves an empty title, which is replaced by a
							// single space.
							String fileTitle = name.substring(0, name.lastIndexOf("."));

							if ((fileTitle == null) || (fileTitle.length() <= 0)) {
								fileTitle = " ";
							}

							bookList.add(new BookInfo(fileTitle, file.getAbsolutePath(), fileType, formatDate(file), 0));
						}
					}
				}
			}

			// currentPath can change on the main thread while this listing runs.
			if (!strFolder.equals(currentPath)) {
				result = false;

				handler.sendEmptyMessage(1);
			} else {
				folderList.addAll(bookList);
				bookList.clear();

				Message msg = handler.obtainMessage(5);
				msg.obj = folderList;

				handler.sendMessage(msg);
			}
		} else {
			// A missing path or a non-directory moves currentPath up one level and unlocks the
			// browser.
			currentPath = parentPath(currentPath);
			scanning = false;

			handler.sendEmptyMessage(1);

			result = false;
		}

		return result;
	}

	/**
	 * 显示批量导入
	 */
	public final void onBatchImport() {
		// Ignored while a scan or an import is running.
		if (!scanning && !importing) {
			enterImportMode();
		}
	}

	/**
	 * 选择/取消全选
	 */
	public final  void toggleSelectAll() {
		
		// Does nothing during a scan or an import.
		if (!scanning && !importing)
		{
			if (!allSelected) 
			{
				selectAllButton.setText(R.string.cancel_all_select);

				adapter.getSelectedPositions().clear();

				// Every index whose count is not 0 is selected; these are list positions, so the
				// selection holds only for the current order of items.
				for (int i = 0; i < items.size(); i++) {
					if (((BookInfo) items.get(i)).getCount() != 0) {
						adapter.getSelectedPositions().add(Integer.valueOf(i));
					}
				}

				allSelected = true;
			} else {
				selectAllButton.setText(R.string.all_select);

				adapter.getSelectedPositions().clear();

				allSelected = false;
			}

			DirListAdapter adapter = (DirListAdapter) listView.getAdapter();

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新列表
	 */
	public final void refreshList() {
		// Books and folders are sorted separately by pinyin, and the list is rebuilt with all
		// folders ahead of all books.
		PinyinSorter sorter = PinyinSorter.getInstance();
		ArrayList bookList = (ArrayList) sorter.sortByPinyin(getBookItems());
		sorter = null;
		
		sorter = PinyinSorter.getInstance();
		ArrayList folderList = (ArrayList) sorter.sortByPinyin(getFolderItems());

		items.clear();
		
		items.addAll(folderList);
		items.addAll(bookList);

		DirListAdapter adapter = (DirListAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 退出
	 */
	public final void exitScan()
	{
		// Clearing scanning first makes a running scanDirectory stop at its next entry before the
		// activity closes.
		scanning = false;

		finish();
	}
	
	/**
	 * 配置改变时
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation != 2) {
			getResources().getConfiguration();
		}
	}

	/**
	 * 创建DirBrowser
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The no-title window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.page_import);

		// Skin images are loaded first because the list divider set below is one of them.
		this.loadSkinDrawables();

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminateDrawable(SkinManager.getPlainDrawable(this, "import_progress",
                            R.drawable.import_progress));

		// 当前浏览路径
		pathTextView = (TextView) findViewById(R.id.path_tv);
		pathTextView.setTextColor(SkinColors.pageImportTitleTextColor);
		pathTextView.setText(" " + this.currentPath);

		titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		titleLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "title", R.drawable.title));

		// 文件列表
		listView = getListView();
		listView.setDivider(this.dividerDrawable);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new DirListAdapter(this, this.items);
		setListAdapter(this.adapter);

		scanStarted = false;
		allSelected = false;

		// 重置所有选择项为未选。
		adapter.getSelectedPositions().clear();

		// The progress bar is shown before the first listing starts on its own thread.
		this.progressBar.setVisibility(View.VISIBLE);

		this.loadDirectory(currentPath);

		autoScanButton = (Button) this.findViewById(R.id.autoScan_btn);
		autoScanButton.setTextColor(SkinColors.pageImportAutoScanTextColor);
		autoScanButton.setText(R.string.auto_scan);
		autoScanButton.setBackgroundDrawable(this.autoScanDrawable);
		autoScanButton.setOnClickListener(new DirBrowserConfirmListener(this));

		// 批量导入按钮
		buttonLayout01 = (LinearLayout) this.findViewById(R.id.btn_layout_01);
		buttonLayout01.setVisibility(View.VISIBLE);

		batchImportButton = (Button) this.findViewById(R.id.batchImport_btn);
		batchImportButton.setText(R.string.lot_import);
		batchImportButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		batchImportButton.setText(GOBook.getInstance().getString(R.string.lot_import));
		batchImportButton.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
		batchImportButton.setOnClickListener(new DirBrowserCancelListener(this));
		
		// 返回书架
		backButton = (Button) this.findViewById(R.id.backtoBookcase_btn);
		backButton.setText(R.string.backto_bookcase);
		backButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		backButton.setText(GOBook.getInstance().getString(R.string.backto_bookcase));
		backButton.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
		backButton.setOnClickListener( new DirBrowserRefreshListener(this));

		// 选择，取消选择等按钮栏
		buttonLayout02 = (LinearLayout) this.findViewById(R.id.btn_layout_02);
		buttonLayout02.setVisibility(View.GONE);
		// 取消导入
		cancelImportButton = (Button) this.findViewById(R.id.cancelImport_btn);
		cancelImportButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		cancelImportButton.setText(R.string.cancel_import);
		cancelImportButton.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
		cancelImportButton.setOnClickListener( new DirBrowserSelectAllListener(this));
		// 全选
		selectAllButton = (Button) this.findViewById(R.id.selAll_unselAll_btn);
		selectAllButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		selectAllButton.setText(R.string.all_select);
		selectAllButton.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
		selectAllButton.setOnClickListener(new DirBrowserClearListener(this));
		// 导入
		importButton = (Button) this.findViewById(R.id.import_btn);
		importButton.setTextColor(SkinColors.pageImportBottomBtnTextColor);
		importButton.setText(R.string.import_book);
		importButton.setBackgroundDrawable(SkinManager.getSkinDrawable(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
		importButton.setOnClickListener(new DirBrowserDeleteListener(this));

		// importMode is static, so any value left over from an earlier browser is reset here.
		importMode = false;
	}

	/**
	 * 按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			// Back during a running auto scan only stops the scan and is consumed; items already
			// found stay in the list.
			if (scanStarted && scanning) 
			{
				scanning = false;
				flag = true;
			} 
			else 
			{
				// Below the root, back goes up one folder and restores the auto scan button hidden
				// by startScan; at the root the default key handling applies.
				if (!DirBrowser.fileSeparator.equals(this.currentPath)) 
				{
					if (autoScanButton.getVisibility() == View.GONE)
					{
						autoScanButton.setVisibility(View.VISIBLE);
					}
					
					goUp();

					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
			}

			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
     * 列表项单击时
	 *
	 * @param l List，列表
	 * @param v View，单击的列表项
	 * @param position int，单击的位置
	 * @param id long，该项在适配器中的id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// 扫描，导入中点击无反应。
		if (this.importing || this.scanning) {
			// Taps are ignored while importing or scanning, which includes a folder that is still
			// loading.
			return;
		}

		BookInfo info = (BookInfo) l.getAdapter().getItem(position);

		// The title is also used as the folder name when opening a folder.
		String item = info.getTitle();

		// 检测文件夹
		int count = ( (BookInfo) l.getAdapter().getItem(position) ).getCount();
		
		// The entry's count decides the action: -1 opens a folder, 0 goes up a level, and any
		// other value is a book to select.
		switch (count) 
		{
		case -1:
		{
			progressBar.setVisibility(View.VISIBLE);

			allSelected = false;

			selectAllButton.setText(R.string.all_select);

			adapter.getSelectedPositions().clear();

			// At the root "/" plus "sdcard" gives "/sdcard"; elsewhere a separator is added, so
			// "/sdcard" plus "books" gives "/sdcard/books".
			if (fileSeparator.equals(currentPath)) 
			{
				currentPath = currentPath + item;
			} else {
				currentPath = currentPath + File.separator + item;
			}

			loadDirectory(currentPath);
		}
		break;
		case 0:
		{
			// 返回上级目录
			progressBar.setVisibility(View.VISIBLE);

			goUp();
		}
		break;
		default:
		{
			
			// In import mode a tap flips the row's checkbox and its position in the selection
			// together.
			if (importMode) 
			{
				// 导入模式下，选择或取消导入
				CheckBox ckb = DirListAdapter.getCheckBox(v.getTag());

				if (ckb.isChecked()) 
				{
					ckb.setChecked(false);

					// The position is boxed so it is removed as a value, matching the Integer
					// stored when it was added.
					adapter.getSelectedPositions().remove(new Integer(position));
				} else {
					ckb.setChecked(true);

					adapter.getSelectedPositions().add(Integer.valueOf(position));
				}
			} else {
				// 进入导入模式
				enterImportMode();

				// Outside import mode the first tap on a book enters import mode and selects that
				// book straight away.
				CheckBox ckb = DirListAdapter.getCheckBox(v.getTag());

				// 自动选择该书为导入
				adapter.getSelectedPositions().add(Integer.valueOf(position));

				ckb.setChecked(true);
			}
		}
		}

		// Rows are redrawn so the checkboxes match the selection.
		adapter.notifyDataSetChanged();
	}	
	
	/**
	 * 暂停时
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen stops any running scan.
		this.scanning = false;
		
		// The current folder is saved to Settings2.sdRoot, which is where currentPath starts in
		// the next browser; the root is saved as /sdcard instead.
		if (File.separator.equals(this.currentPath)) {
			Settings2.sdRoot = File.separator + "sdcard";
		} else {
			Settings2.sdRoot = currentPath;
		}
	}
	
	/**
	 * 恢复到前台时
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GOBook.applyBrightness(this, Settings2.selectionStart == 1);
		
		// A file passed in through FileFilterActivity sets GOBook.bookPath, and this browser then
		// closes instead of staying on top.
		if (GOBook.bookPath != null) 
		{
			finish();
		}

		// A null dividerDrawable marks that onStop released the skin images, so all of them are
		// loaded again.
		if (dividerDrawable == null) {
			loadSkinDrawables();
		}
	}

	/**
	 * 启动时
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 停止时
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skin images are released while the screen is hidden; onResume reloads them when
		// dividerDrawable is null.
		dividerDrawable = null;

		folderIcon = null;
		goBackIcon = null;
		txtIcon = null;
		epubIcon = null;
		umdIcon = null;
		pdfIcon = null;
		fb2Icon = null;

		autoScanDrawable = null;
	}

}
