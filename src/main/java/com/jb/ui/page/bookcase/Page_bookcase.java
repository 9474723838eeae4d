/*
 * Hosts one of two library layouts, chosen by the static pageType: with 0 it inflates a
 * Style_Group holding a Page_bookManager list, and with 1 it builds a BookcaseView whose slide
 * layout shows displayList in pages of nine items. The static lists bookList, displayList and
 * groupedBooks are shared with other screens, and reloadBooks fills the first two from
 * BookDatabase. Methods that take a position on the visible bookcase page turn it into a list
 * index as currentPage*9+index. setPageType is the switch point: it releases the old layout,
 * clears the cover queue, loads drawables and builds the new child view. Deletes, renames and
 * progress changes update the lists first, then either regroup the manager list or post a message
 * id to GOBook.mainScreen.
 */
package com.jb.ui.page.bookcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.Label;
import com.jb.data.ListItem;
import com.jb.book.layout.ReaderControl;
import com.jb.gobook.GOBook;
import com.jb.gobook.MenuBookInfo;
import com.jb.gobook.R;
import com.jb.ui.cover.CoverQueue;
import com.jb.ui.cover.CoverSource;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.cover.CoverLoader;
import com.jb.ui.page.bookManager.BookListView;
import com.jb.ui.page.bookManager.GroupListView;
import com.jb.ui.page.bookManager.ManageBookList;
import com.jb.ui.page.bookManager.Page_bookManager;
import com.jb.ui.page.bookManager.Style_Group;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Page_bookcase extends LinearLayout implements CoverSource {
	
	/**
	 * Used to load drawables and strings and to construct BookcaseView.
	 */
	private Context context;
	private AttributeSet attrs;
	
	// 0: book manager page, 1: bookcase page
	public static int pageType = 1;
	
	/**
	 * Built by setPageType and refreshGroupView for pageType 1; its slideLayout supplies the
	 * current page used in every page-relative index calculation.
	 */
	private BookcaseView groupView;
	/**
	 * Records whose kind is not 1, in database order; rebuilt by reloadBooks and read by
	 * saveBookChanges and clearBookCache.
	 */
	public static ArrayList bookList = new ArrayList();
	/**
	 * Everything the bookcase shows. reloadBooks inserts kind 1 records at index 0, so they come
	 * first and in reverse database order: database order A(kind 1), B, C(kind 1) gives C, A, B.
	 */
	public static ArrayList displayList = new ArrayList();
	/**
	 * Kind 1 records whose reader can be cancelled; reloadBooks puts an entry from here in place
	 * of the fresh database record with the same id, so state held on that object outlives a
	 * reload.
	 */
	public static ArrayList groupedBooks = new ArrayList();
	public static boolean isVisible = true;
	private static boolean isLoading = false;
	
	//下载路径
	public static String downloadDir = File.separator + "sdcard/GOBook/DownLoad";
	
	/**
	 * initPageType runs here and again inside setPageType, which reloads the lists from the
	 * database before covers are queued.
	 */
	public Page_bookcase(Context c, AttributeSet att) {
		super(c, att);
		this.context = c;
		this.attrs = att;
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		initPageType();
		setPageType(pageType,true);
		// Runs after setPageType so that bookList is already filled when covers are queued.
		saveBookChanges();
	}
	
	/**
	 * Returns null for null input; otherwise it sorts by pinyin and returns the list grouped by
	 * initial, not the plain sorted one.
	 */
	public static ArrayList sortBooks(ArrayList books) {
		ArrayList sorted = null;
		if(books != null) 
		{
			PinyinSorter sorter = PinyinSorter.getInstance();
			ArrayList temp = sorter.sortByPinyin(books);
			sorted = PinyinGrouper.groupByInitial(temp);
		}
		return sorted;
	}
	
	/**
	 * Rebuilds the cover queue from scratch with only the records whose pageIndex is 0;
	 * markBookDeleted sets pageIndex to 1, so those records are left out. Loading then starts on
	 * the queue singleton.
	 */
	public static void saveBookChanges() 
	{
		CoverQueue.clear();
		if(bookList != null)
		{
			for(int i=0; i<bookList.size(); i++)
			{
				BookRecord book = (BookRecord)bookList.get(i);
				if(book != null && book.pageIndex == 0)
				{
					CoverQueue.enqueue(book);	
				}
			}
		}
		CoverQueue queue = CoverQueue.getInstance();
		queue.startLoading();
	}
	
	/**
	 * Stores position in the rating field of the first record with that id; an unknown id changes
	 * nothing.
	 */
	public static void setBookPosition(int bookId, int position)
	{
		if(bookList != null)
		{
			for(int i=0; i<bookList.size(); i++)
			{
				BookRecord book = (BookRecord)bookList.get(i);
				if(book.id == bookId)
				{
					book.rating = position;
					return;
				}
			}
		}
	}
	
	/**
	 * Also updates ManageBookList.displayedBooks, but only while the manager page exists. Fields
	 * map as position to width, offset to height, date to subtitle and type to version;
	 * onItemClick later passes width, height and version to openBookAt.
	 */
	public static void updateBookInfo(int bookId, int position, int offset, String title, float progress, String date, int type)
	{
		updateBookInList(bookId, position, offset, title, progress, date, type, displayList);
		if(GOBook.mainScreen.bookcasePage.styleGroup!=null&&GOBook.mainScreen.bookcasePage.styleGroup.bookManager != null)
		{
			updateBookInList(bookId, position, offset, title, progress, date, type, ManageBookList.displayedBooks);
		}
	}
	/**
	 * Only items of type 0 are cast to BookRecord, and the loop stops at the first match.
	 */
	private static void updateBookInList(int bookId, int position, int offset, String title, float progress, String date, int type,ArrayList list){
		for(int i=0;i<list.size();i++)
		{
			// item type 0 is a book
			if(((ListItem)list.get(i)).type==0
					&&bookId==((BookRecord)list.get(i)).id)
			{
				BookRecord book = (BookRecord)list.get(i);
				book.width = position;
				book.height = offset;
				book.title = title;
				book.progress = progress;
				book.subtitle = date;
				book.version = type;
				break;
			}
		}
	}
	
	/**
	 * Sets lastChapter to -1 and pageIndex to 1 on the first matching book item, which keeps it
	 * out of the queue saveBookChanges builds.
	 */
	private static final void markBookDeleted(int bookId,ArrayList list){
		for(int i=0; i<list.size(); i++)
		{
			if(((ListItem)list.get(i)).type==0)
			{
				if(bookId == ((BookRecord)list.get(i)).id)
				{
					BookRecord book = (BookRecord)list.get(i);
					book.lastChapter = -1;
					book.pageIndex = 1;
					break;
				}
			}
		}
	}
	
	/**
	 * Drops every record with this id from bookList, then from displayList, then scans bookList
	 * once more.
	 */
	private void removeBook(BookRecord book)
	{
		//删除前判断当前显示第几页的书籍。用于删除后的翻页判断
		for(int i=0;i<bookList.size();i++)
		{
			if(book.id==((BookRecord)bookList.get(i)).id)
			{
				bookList.remove(i);
			}
		}
		for(int i=0; i<displayList.size(); i++)
		{
			if(book.id==((BookRecord)displayList.get(i)).id)
			{
				displayList.remove(i);
				//更新书架最后一页所显示书籍减少到一定程度后，牵涉到显示的页面变化
				if(groupView!=null){
					int currentPage=groupView.slideLayout.getCurrentPage();
					// With nine books per page, a remaining size that is a positive multiple of
					// nine means the last page has just emptied. Example: 19 books on pages 0 to
					// 2, one removed leaves 18, and since currentPage 2 equals 18/9 the view steps
					// back to page 1.
					if(displayList.size()!=0&&displayList.size()%9==0&&currentPage>0&&currentPage==displayList.size()/9){
						groupView.slideLayout.setCurrentPage(currentPage-1);
					}
				}
			}
		}
		for(int i=0;i<bookList.size();i++)
		{
			if(book.id==((BookRecord)bookList.get(i)).id)
			{
				bookList.remove(i);
				break;
			}
		}
	}
	/**
	 * A null book does nothing. Otherwise the database row goes first, then the in-memory entries
	 * through removeBooks, which also refreshes the view, then the local file when requested, and
	 * finally a DeleteTask is started.
	 */
	private void deleteBook(BookRecord book,boolean isDeleteLocal)
	{
		if(book!=null)
		{
			if(book.kind==1)
			{
				if(groupedBooks!=null)
				{
					for(int i=0;i<groupedBooks.size();i++)
					{
						BookRecord removebook=(BookRecord)groupedBooks.get(i);
						if(((BookRecord)groupedBooks.get(i)).id==book.id)
						{
							removebook.reader.cancel();
							groupedBooks.remove(removebook);
						}
					}	
				}
				// For kind 1 records the title field is used as a file path, and only a regular
				// file there is deleted.
				final String srcPath=book.title;
				File f=new File(srcPath);
				if(f.exists()&&f.isFile())
				{
					f.delete();
				}
				
			}
			BookDatabase.getInstance().deleteBook(book.id);
			removeBooks(null,book);
			if(isDeleteLocal){
				File f=new File(book.localPath);
				if(f.exists())
					f.delete();
			}
			new DeleteTask(this, book).start();
		}
	}
	/**
	 * A null result from the database leaves both lists untouched. Kind 1 records go only into
	 * displayList, at its front; all others are appended to both lists.
	 */
	public static void reloadBooks()
	{
		ArrayList newList = (ArrayList)BookDatabase.getInstance().getAllBooks();
		if(newList != null)
		{
			displayList.clear();
			bookList.clear();
			for(int i=0; i<newList.size(); i++)
			{
				BookRecord book = (BookRecord)newList.get(i);
				if(book.kind== 1)
				{
					BookRecord bookgroup = null;
					for(int j=0;j<groupedBooks.size();j++){
						if(((BookRecord)groupedBooks.get(j)).id==book.id){
							bookgroup = (BookRecord)groupedBooks.get(j);
							break;
						}
					}
					if(bookgroup!=null){
						displayList.add(0,bookgroup);
					}else{
						displayList.add(0,book);
					}
				}
				else
				{
					bookList.add(book);
					displayList.add(book);
				}
			}
		}		
	}
	/**
	 * Walks backwards so each removal cannot shift an entry not yet visited; every reader is
	 * cancelled before its record is dropped.
	 */
	public static void clearGroupedBooks() {
		for(int i=groupedBooks.size()-1;i>=0;i--)
		{
			BookRecord book=(BookRecord)groupedBooks.get(i);
			book.reader.cancel();
			groupedBooks.remove(i);
		}
	}
	/**
	 * Returns an empty string unless the entry at index in GroupListView.groups is a label (type
	 * 1).
	 */
	public static String getGroupName(int index)
	{
		ListItem item = (ListItem)GroupListView.groups.get(index);
		String groupName = "";
		// item type 1 is a label
		if(item.type == 1)
		{
			groupName = ((Label)item).title;
		}
		return groupName;
	}
	public static void refreshBookList()
	{
		GOBook.mainScreen.sendMessageId(39);
	}
	/**
	 * Nulls the cover field of each record in bookList; returns at once on a null or empty list.
	 * releasePage calls it on every teardown.
	 */
	public static void clearBookCache(){
		if(bookList==null||bookList.size()<=0)return;
		for(int i=0; i<bookList.size(); i++)
		{
			BookRecord book = (BookRecord)bookList.get(i);
			if(book != null)
			{
				book.cover = null;
			}
		}
	}
	/**
	 * Any pageType other than 0 or 1 loads no drawables.
	 */
	private void initPageType()
	{
		switch(pageType)
		{
		case 0:
			Page_bookManager.loadSkinDrawables(context);
			break;
		case 1:
			BookcaseView.loadDrawables(context);
			break;
		}
	}
	static void sendRefreshMessage()
	{
		GOBook.mainScreen.sendMessageId(6);
	}
	/**
	 * Branches on the pageType being left, so callers must run it before changing pageType. With 0
	 * it drops the BookcaseView's drawable references and the view; with 1 it recycles the
	 * manager's drawables and drops styleGroup. Both paths remove all children and clear covers.
	 */
	private void releasePage()
	{
		switch(pageType)
		{
		case 0:
			if(groupView!=null){
				groupView.bookcaseBg = null;
				groupView.cover0 = null;
				groupView.cover1 = null;
				groupView.cover2 = null;
				groupView.bookShadow = null;
				groupView.bookNameBg = null;
				groupView.newMark = null;
				groupView.startLoad = null;
				groupView.pauseLoad = null;
				groupView.downLoad = null;
				groupView.coverNet = null;
				groupView.selectMark = null;
				groupView.pdfIcon = null;
				groupView.bookmarkIcon = null;
				groupView.pageSignBg = null;
				groupView = null;
			}
			break;
		case 1:
			if(styleGroup != null)
			{
				Style_Group group = styleGroup;
				if(group.bookManager != null)
				{
					group.bookManager.recycleDrawables();
					group.bookManager = null;
				}
				styleGroup = null;
			}
			break;
		}
		removeAllViews();
		clearBookCache();
	}
	/**
	 * In mode 0 index points straight into the manager list; in mode 1 it is relative to the
	 * visible page, so page 2, index 4 reads displayList[22]. The index must lie within the list.
	 */
	public final ListItem getItem(int index)
	{
		ListItem item = null;
		switch(pageType)
		{
		case 0:
			item = (ListItem)ManageBookList.displayedBooks.get(index);
			break;
		case 1:
			int currentPage=groupView.slideLayout.getCurrentPage();
			int _index=currentPage*9+index;
			item = (ListItem)displayList.get(_index);
			break;
		}
		return item;
	}
	/**
	 * Mode 0 renames in the manager list, reloads the static lists from the database and regroups
	 * by pinyin; mode 1 renames only on the current slide page view.
	 */
	public final void renameBook(int bookId, String newName)
	{
		switch(pageType)
		{
		case 0:
			ManageBookList.renameBook(bookId, newName);
			reloadBooks();
			styleGroup.bookManager.reloadGroup();//刷新按拼音分组
			break;
		case 1:
			groupView.slideLayout.getCurrentView().renameBook(bookId, newName);
			break;
		}
	}

	public final void setPageType(int type,boolean isReloadBooks)
	{
		// Must precede the assignment below, because releasePage decides what to free from the old
		// pageType.
		releasePage();
		pageType = type;
		// Clears covers queued by the outgoing view before the new one starts requesting its own.
		CoverLoader.clearQueue();
		initPageType();
		if(isReloadBooks)
			reloadBooks();
		switch(pageType)
		{
		case 0:
			// Mode 0: the manager view and the pinyin navigator are looked up inside the inflated
			// group, and initData runs before the navigator is wired.
			LayoutInflater inflater = (LayoutInflater)GOBook.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			styleGroup = (Style_Group)inflater.inflate(R.layout.page_style_group, null);
			this.addView(styleGroup);
			Style_Group group = styleGroup;
			group.bookManager = (Page_bookManager)group.findViewById(R.id.page_bookmanage);
			group.bookManager.initData();
			group.pinYinNav = (PinYinNav)group.findViewById(R.id.pinYinNav);
			break;
		case 1:
			groupView = new BookcaseView(context,this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			groupView.setLayoutParams(params);
			// Shows the books from page 0, and updateCurrentPage then redraws that page.
			groupView.showBooks(displayList, 0);
			addView(groupView);
			updateCurrentPage();
			break;
		}
		if(GOBook.instance != null && GOBook.instance.title != null)
		{
			GOBook.instance.title.refresh();
		}
	}
	/**
	 * Finds the first book item whose localPath equals path in the list of the current mode and
	 * deletes it together with its local file. No match leaves book null, which deleteBook
	 * ignores.
	 */
	public final void deleteBookByPath(String path)
	{
		if(path != null)
		{
			BookRecord book = null;
			switch(pageType)
			{
			//按拼音分组
			case 0:
				for(int i=0; i<ManageBookList.displayedBooks.size(); i++)
				{
					ListItem item = (ListItem)ManageBookList.displayedBooks.get(i);
					if(item.type == 0 && path.equals(((BookRecord)item).localPath))
					{
						book = (BookRecord)item;
						break;
					}
				}
				break;
			case 1:
				for(int i=0; i<displayList.size(); i++)
				{
					ListItem item = (ListItem)displayList.get(i);
					if(item.type == 0 && path.equals(((BookRecord)item).localPath))
					{
						book = (BookRecord)item;
						break;
					}
				}
				break;
			default:
				return;
			}
			deleteBook(book,true);
		}
	}
	/**
	 * When book is null, books must be non-null and each of its entries is removed; afterwards
	 * mode 0 regroups the manager list and mode 1 posts a refresh message.
	 */
	public final void removeBooks(ArrayList books,BookRecord book)
	{
		if(book==null)
		{
			ArrayList deleteBooks = books;
			for(int i=0; i<deleteBooks.size(); i++)
			{
				removeBook((BookRecord)deleteBooks.get(i));
			}
		}else{
			removeBook(book);
		}
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.reloadGroup();
			break;
		case 1:
			sendRefreshMessage();
			break;
		}
	}
	/**
	 * The record stays in the lists: the stored cover path is cleared, the cover load state is set
	 * to 1 and the in-memory copies are marked. The view work is skipped when there is no current
	 * history entry or its type is 6.
	 */
	public final void deleteBookById(int bookId)
	{
		BookDatabase.getInstance().clearCoverPath(bookId);
		BookDatabase.getInstance().updateCoverLoadState(bookId, 1);
		markBookDeleted(bookId, displayList);
		if(GOBook.mainScreen.bookcasePage.styleGroup!=null&&GOBook.mainScreen.bookcasePage.styleGroup.bookManager != null){
			markBookDeleted(bookId, ManageBookList.displayedBooks);
		}
		
		if(HistoryManager.getInstance().current() == null 
				|| HistoryManager.getInstance().current().getType() == 6)
		{
			return;
		}
		
		if(pageType == 1)
		{
			if(this.groupView!=null&&groupView.slideLayout != null)
			{
				int pageIndex = groupView.slideLayout.getCurrentPage();
				// Scans only the nine slots of the visible page, with end clamped to the list
				// size: page 1 of 14 books checks indices 9 to 13, and a match is queued for a
				// cover reload.
				int start = pageIndex * 9;
				int end = start + 9;
				if(end > displayList.size())
				{
					end = displayList.size();
				}
				for(int i=start; i<end; i++)
				{
					BookRecord book = (BookRecord)displayList.get(i);
					if(book.id == bookId)
					{
						CoverLoader.enqueue(book);
						break;
					}
				}
			}
		}
		else
		{
			GOBook.mainScreen.sendMessageId(8);
		}
	}
	/**
	 * Mode 0 updates the state in the manager list; mode 1 hands the value to the current slide
	 * page's applyCoverChoice.
	 */
	public final void updateBookProgress(int bookId, int progress)
	{
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.manageBookList.updateBookState(bookId, progress);
			break;
		case 1:
			groupView.slideLayout.getCurrentView().applyCoverChoice(bookId, progress);
			break;
		}
	}
	/**
	 * Resolves index as getItem does and casts to BookRecord, so the slot must hold a book.
	 */
	public final void deleteItemAt(int index,boolean isDelLocal)
	{
		BookRecord book = null;
		switch(pageType)
		{
		case 0:
			book = (BookRecord)ManageBookList.displayedBooks.get(index);
			break;
		case 1:
			int currentPage=groupView.slideLayout.getCurrentPage();
			int _index=currentPage*9+index;
			book = (BookRecord) displayList.get(_index);
			break;
		default:
			return;
		}
		deleteBook(book,isDelLocal);
	}
	/**
	 * The result depends on the current history entry, which must exist: type 2 gives the record's
	 * path field, type 7 asks BookListView, and any other type gives an empty string.
	 */
	public final String getBookName(int index)
	{
		String name = "";
		switch(HistoryManager.getInstance().current().getType())
		{
		case 2:
			BookRecord book = null;
			switch(pageType)
			{
			case 0:
				book = (BookRecord)ManageBookList.displayedBooks.get(index);
				break;
			case 1:
				int currentPage=groupView.slideLayout.getCurrentPage();
				int _index=currentPage*9+index;
				book =(BookRecord) displayList.get(_index);
				break;
			}
			name = book.path;
			break;
		case 7:
			name = BookListView.getBookPath(index);
			break;
		}
		return name;
	}
	public final void updateCurrentPage()
	{
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.manageBookList.refresh();
			break;
		case 1:
			// Redraws only the child at the current page, and only when that page is within range.
			// Those children are cover.BookcaseView instances, a different class from groupView.
			if((groupView.slideLayout.getCurrentPage() >= 0)&&(groupView.slideLayout.getCurrentPage() < groupView.slideLayout.getChildCount()))
			{
				if(groupView.slideLayout.getCurrentPage() < groupView.slideLayout.getChildCount())
				{
					com.jb.ui.page.bookcase.cover.BookcaseView page = (com.jb.ui.page.bookcase.cover.BookcaseView)groupView.slideLayout.getChildAt(groupView.slideLayout.getCurrentPage());
					page.redraw();
				}
			}
			break;
		}
	}
	/**
	 * Reads the current page before releasePage discards groupView, then rebuilds the view at that
	 * page; an empty list resets it to page 0. pageType is left unchanged.
	 */
	public final void refreshGroupView()
	{
		int index=groupView.slideLayout.getCurrentPage();
		if(displayList==null||displayList.size()==0){
			index=0;
		}			
		releasePage();
		groupView = new BookcaseView(context,this);
		groupView.showBooks(displayList,index);
		addView(groupView);
	}
	public final void refreshAdapter()
	{
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.manageBookList.adapter.notifyDataSetInvalidated();
			break;
		case 1:
			groupView.slideLayout.refreshPage(-1);
			break;
		}		
	}
	/**
	 * Mode 1 returns quietly when the page-relative index falls outside displayList; mode 0 has no
	 * such check. Only book items (type 0) are acted on.
	 */
	public final void onItemClick(int index)
	{
		ListItem item = null;
		
		switch(pageType)
		{
//按拼音分组			
		case 0:
			if(null != ManageBookList.displayedBooks)
			{
				item = (ListItem)ManageBookList.displayedBooks.get(index);
			}
			break;
		case 1:
			int currentPage=groupView.slideLayout.getCurrentPage();
			int _index=currentPage*9+index;
			if(_index < 0|| _index >= displayList.size())
			{
				return;
			}
			item = (ListItem)displayList.get(_index );
			break;
		}
		if(item != null)
		{
			switch(item.type)
			{
			case 0:
				BookRecord book = (BookRecord)item;
				// Kind 0 books open in the reader using the width, height and version fields that
				// updateBookInfo stores.
				if(book.kind== 0)
				{
					ReaderControl.getInstance().openBookAt(book.id, book.localPath,
							book.fileType, book.width, book.height, book.version);
				}
				else{
					// Looks the record up again by id in displayList, so the download state is set
					// on the instance the bookcase shows even when the click came from the manager
					// list.
					int bookId = book.id;
					book = null;
					for(int i=0;i<displayList.size();i++)
					{
						ListItem l=(ListItem)displayList.get(i);
						if (l.type==0&& ((BookRecord)l).id==bookId) {
							book=(BookRecord)displayList.get(i);
							break;
						}
					}
					// The hidden flag toggles a download: the first click sets it, sets height to
					// 1 and starts a DownloadTask thread if external storage is mounted, otherwise
					// shows a toast. The next click clears it, sets height to 0 and cancels the
					// reader.
					if(book.hidden==false){
						book.hidden=true;
						book.height=1;
						GOBook.mainScreen.sendMessageId(8);
						
						if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
							File dir=new File(downloadDir);
							DownloadTask task=new DownloadTask(this,book,dir);
							Thread thread=new Thread(task);
							thread.start();
						}
						else
						{
							Toast.makeText(GOBook.getInstance(),GOBook.getInstance().getString(R.string.file_save_error), Toast.LENGTH_LONG).show();
						}
					}
					else{
						book.height=0;
						GOBook.mainScreen.sendMessageId(8);
						book.hidden=false;
						if(book.reader!=null){
							book.reader.cancel();
						}
					}
				}
				break;
			}
		}
	}
	/**
	 * Only mode 0 scrolls, passing index to scrollToLetter; other modes ignore the call.
	 */
	public final void scrollToItem(int index)
	{
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.manageBookList.scrollToLetter(index);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds display strings for the selected book and opens MenuBookInfo with them under fixed
	 * bundle keys. An unknown fileType leaves the type blank after its label.
	 */
	public final void showBookInfo(int index)
	{
		ListItem item = null;
		switch (pageType) {
		case 0:
			item = (ListItem) ManageBookList.displayedBooks.get(index);
			break;
		case 1:
			int currentPage = groupView.slideLayout.getCurrentPage();
			int _index = currentPage * 9 + index;
			item = (ListItem) displayList.get(_index);
			break;
		default:
			return;
		}
		BookRecord book = (BookRecord) item;
		String bookName = "";
		String bookType = "";
		String bookSize = "";
		String bookReadPro = "";
		String bookReadTime = "";
		String bookPath = ""; 
		DecimalFormat df = new DecimalFormat();  
		switch (book.fileType) {
		case 2:
			bookType = "TXT";
			break;
		case 1:
			bookType = "EPUB";
			break;
		case 5:
			bookType = "FB2";
			break;
		case 3:
			bookType = "UMD";
			break;
		case 4:
			bookType = "PDF";
			break;
		default:
			break;
		}
		
		bookName = book.path;
		bookPath = book.localPath;
		bookType = context.getString(R.string.booktype) + " : " + bookType;
		
		File file = new File(book.localPath);
		Bundle bundle = new Bundle();
		
		if (!file.exists()) {
			bookSize = context.getString(R.string.booksize) + " : "
			+ context.getString(R.string.book_not_exist);
		} else {
			long size=file.length();
			// Below 1,024,000 bytes the size is shifted right by 10, an integer division by 1024,
			// so 5,000 bytes shows "4 KB". Larger files show MB with up to two decimals: 2,097,152
			// bytes gives "2 MB".
			if (size<1024000) {
				bookSize = context.getString(R.string.booksize) + " : "
						+ (size>>10) + " KB";
			} else {
				df.applyPattern("###0.##");
				bookSize = context.getString(R.string.booksize) + " : "
						+ df.format(size/1048576.0) + " MB";
			}
		}
		// The percent pattern multiplies by 100, so a progress of 0.4567 shows "45.67%".
		df.applyPattern("#0.##%");  
		bookReadPro = context.getString(R.string.bookread) + " : "
				+ df.format(book.progress);
		// A book with zero progress shows the not-read string in place of the subtitle date that
		// updateBookInfo stores.
		if(book.isZeroProgress()){
			bookReadTime = context.getString(R.string.book_last_read_time) + " : "
			+ context.getString(R.string.book_not_read);
		}else{
			bookReadTime = context.getString(R.string.book_last_read_time) + " : "
			+ book.subtitle;
		}
		bundle.putString("bookName",bookName);
		bundle.putString("bookType",bookType);
		bundle.putString("bookSize",bookSize);
		bundle.putString("bookReadPro",bookReadPro);
		bundle.putString("bookReadTime",bookReadTime);
		bundle.putString("bookPath", bookPath);
		Intent intent = new Intent(GOBook.instance, MenuBookInfo.class);
		intent.putExtras(bundle);
		GOBook.instance.startActivity(intent);
	}
	public final void refreshBooks()
	{
		switch(pageType)
		{
//按拼音分组
		case 0:
			styleGroup.bookManager.reloadGroup();
			break;
		case 1:
			sendRefreshMessage();
			break;
		}
	}
	/**
	 * Returns true only in mode 0 while manage mode is on, after leaving it; in every other case
	 * the caller handles the back key.
	 */
	public final boolean handleBackKey()
	{
		if(pageType == 0)
		{
			if(Page_bookManager.manageMode)
			{
				styleGroup.bookManager.exitManageMode();
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set by setPageType in mode 0. updateBookInfo and deleteBookById check it and its bookManager
	 * for null before touching the manager list.
	 */
	public Style_Group styleGroup;
}
