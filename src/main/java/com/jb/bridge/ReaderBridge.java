/*
 * Implements ReaderCallback so the reading engine can reach the rest of the app. Each method
 * forwards to the BookDatabase singleton for storage, to GOBook.mainScreen for toasts, loading
 * state and handler messages, or to views held in HistoryManager entries. Engine code passes small
 * indices, and the arrays below turn them into strings or bitmaps. Only updateHighlight and
 * deleteMark test GOBook.mainScreen for null, so the other methods that use it need the main
 * screen to exist before the engine calls them. History entries of type 6 are cast to a
 * LinearLayout page holder and type 5 to a DirBmTabPage.
 */
package com.jb.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderCallback;
import com.jb.book.layout.ReaderControl;
import com.jb.book.page.Annotator;
import com.jb.book.page.PageInfo;
import com.jb.book.page.CurlView;
import com.jb.book.page.PageView3;
import com.jb.book.parse.model.Chapter;
import com.jb.book.parse.model.ParaStyle;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.MainScreen;
import com.jb.gobook.R;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.LabelMenuView;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.detail.RemarkDialog;
import com.jb.ui.page.detail.SearchMenu;
import com.jb.ui.page.dir_bm.DirBmTabPage;
import com.jb.ui.page.dir_bm.RemarkPage;
import com.jb.ui.skin.SkinManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

public final class ReaderBridge implements ReaderCallback{
	/**
	 * Callers pass positions in this array, not resource ids. Reordering changes which message
	 * shows, and getPath relies on index 7.
	 */
	private int[] textIds = {
			R.string.file_notexist, 
			R.string.file_invalidFormat, 
			R.string.first_page, 
			R.string.last_page, 
			R.string.has_bookmark, 
			R.string.sdcard_unmounted, 
			R.string.retypesetting, 
			R.string.bm_image, 
			R.string.copy_succeed};
		/**
		 * getTitle indexes this by actionId.
		 */
		private int[] actionTextIds = {
			R.string.fix_code, 
			R.string.sel_action};
		/**
		 * Parallel to iconNames: getCover passes the entry at the same index from each array to
		 * SkinManager, so both must keep the same order and length.
		 */
		private int[] iconIds = {
			R.drawable.bookmark, 
			R.drawable.fixcode_bn, 
			R.drawable.fixcode_bn_sel, 
			R.drawable.label_dot, 
			R.drawable.label_g, 
			R.drawable.label_y, 
			R.drawable.label_b, 
			R.drawable.magnifier};
	/**
	 * getCover checks the index only against this array's length, so it must never be longer than
	 * iconIds.
	 */
	private String[] iconNames = {
			"bookmark","fixcode_bn","fixcode_bn_sel",
			"label_dot", "label_g", "label_y", "label_b",
			"magnifier"
			};
	@Override
	public final Chapter getChapter(int bookId) {
		return BookDatabase.getInstance().getBookDetail(bookId);
	}
	@Override
	public final void onCacheReady() {
		GOBook.mainScreen.sendMessageId(37);
	}
	@Override
	public final void setZoom( int bookId, float ratio) {
		BookDatabase.getInstance().updateZoom(bookId, ratio);
	}
	@Override
	public final void setNoteColor( int duration, int strId){
		// strId is a position in textIds, not a resource id; for example, 3 selects
		// R.string.last_page. The duration goes to showToast unchanged.
		GOBook.mainScreen.showToast(
				GOBook.mainScreen
				.getContext().getString(textIds[strId]), duration);
	}
	@Override
	public final void updateHighlight( int bookId, int segment, int offset,String title, float collectPercent, int chapterIdx){
		// Saves progress first, then mirrors it into the bookcase list only when the main screen
		// and its bookcase page exist, stamped with the current time as yyyy-MM-dd HH:mm:ss.
		BookDatabase.getInstance().updateBookProgress(bookId, title, segment, offset, collectPercent, chapterIdx);
		if (GOBook.mainScreen != null && GOBook.mainScreen.bookcasePage != null) {
			Page_bookcase.updateBookInfo(bookId, segment, offset,title, collectPercent, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
					format(new Date(System.currentTimeMillis())),chapterIdx);
		}
	}
	@Override
	public final void drawPage( int bound, int flag, Annotator annotator, View labelView, boolean landscape) {
		LabelMenuView menu;
		Context context;
		menu= new LabelMenuView(GOBook.getInstance(), annotator, bound);
		context = GOBook.getInstance();
		// bound picks the item set. 0 gives copy, highlight, remarks, share and dict. 1 drops
		// highlight and adds color first and del last. 2 lists three colours keyed by Settings2
		// values. Any other bound shows an empty menu.
		if (bound == 0) {
			// Across the lists, the first PageInfo argument stays tied to one label: copy 0,
			// highlight 1, color 2, remarks 3, share 4, dict 6, del 8.
			menu.addItem(new PageInfo(0, context.getString(R.string.copy)));
			menu.addItem(new PageInfo(1, context.getString(R.string.highlight)));
			menu.addItem(new PageInfo(3, context.getString(R.string.remarks)));
			menu.addItem(new PageInfo(4, context.getString(R.string.share)));
			menu.addItem(new PageInfo(6, context.getString(R.string.dict)));
		} else if (bound == 1) {
			menu.addItem(new PageInfo(2, context.getString(R.string.color)));
			menu.addItem(new PageInfo(0, context.getString(R.string.copy)));
			menu.addItem(new PageInfo(3, context.getString(R.string.remarks)));
			menu.addItem(new PageInfo(4, context.getString(R.string.share)));
			menu.addItem(new PageInfo(6, context.getString(R.string.dict)));
			menu.addItem(new PageInfo(8, context.getString(R.string.del)));
		} else if (bound == 2) {
			menu.addItem(new PageInfo(Settings2.colorText, context.getString(R.string.green)));
			menu.addItem(new PageInfo(Settings2.colorHighlight, context.getString(R.string.yellow)));
			menu.addItem(new PageInfo(Settings2.colorShadow, context.getString(R.string.blue)));
		}
		menu.show(labelView, flag, landscape);
	}
	@Override
	public final void saveBookmark( int bookId, int segment,String noteText, int partition, int offset, int keyLength, float collectPercent,int flag, int addTime, int leftMargin, int topMargin,String labelName) {
		// addTime is what later calls use to find this row; updateNoteText and setNoteStyle pass
		// only addTime.
		BookDatabase.getInstance().insertLabel(
				bookId,segment,noteText,partition,offset,
				keyLength,collectPercent,flag,addTime,leftMargin,topMargin,labelName);
	}
	@Override
	public final void updateNoteText( int addTime, String noteText) {
		BookDatabase.getInstance().updateLabelText(addTime, noteText);
	}
	@Override
	public final void showNotice( int textIdx, Object[] args){
		// The looked-up string is a format pattern filled from args, and the toast duration is
		// always 15000.
		String text = String.format(GOBook.getInstance().getString(textIds[textIdx]), args);
		GOBook.mainScreen.showToast(text, 15000);
	}
	@Override
	public final void setEncoding(String selectedText){
		new SearchMenu(GOBook.instance, selectedText).show();
	}
	@Override
	public final void openBook(String remarkText, int addTime, Annotator annotator){
		new RemarkDialog(GOBook.getInstance()).show(remarkText, addTime,annotator);
	}
	@Override
	public final int insertHighlight(int bookId, int segment, int offset,
			String title, float collectPercent, int chapterIdx) {
		return BookDatabase.getInstance().insertBookmark(bookId, title, segment, offset,
				collectPercent, chapterIdx);
	}
	@Override
	public final void clearCache() {
		// Pairs with onDone, which hides the indicator shown here.
		GOBook.mainScreen.showLoading();
	}
	@Override
	public final void removeHighlight( int addTime){
		BookDatabase.getInstance().deleteBookmark(addTime);
	}
	@Override
	public final void setBookmarkStyle(int addTime, int segment){
		BookDatabase.getInstance().updateBookmarkSegment(addTime,segment);
	}
	@Override
	public final void showError( int strId, Object[] args){
		int i;
		String text;
		MainScreen mainScreen = GOBook.mainScreen;
		// The resource id is resolved before anything else, so an out-of-range strId throws before
		// the book is closed.
		i = textIds[strId];
		// Closes the book and sends message 33 before the error text is queued. It then removes
		// the type 6 history entry, after which commitHighlights and removeNoteCache find nothing
		// and do nothing.
		ReaderControl.getInstance().closeBook();
		mainScreen.sendMessageId(33);
		HistoryManager.getInstance().removeTypeSix();
		text = String.format(
				GOBook.getInstance().getString(i), args);
		// The text is formatted here on the calling thread and passed as the obj of a what-7
		// message, so the handler's own thread handles it.
		Message m = mainScreen.messageHandler.obtainMessage();
		m.what = 7;
		m.obj = text;
		mainScreen.messageHandler.sendMessage(m);
	}
	@Override
	public final void onDone(){
		GOBook.mainScreen.hideLoading();
	}
	@Override
	public final void clearBookmarks(int bookId){
		BookDatabase.getInstance().deleteBookmarksByBook(bookId);
	}
	@Override
	public final void setNoteStyle(int addTime, int color){
		BookDatabase.getInstance().updateLabelColor(addTime,color);
	}
	@Override
	public final Context getContext() {
		return GOBook.instance;
	}
	@Override
	public final void deleteMark( int bookId){
		// When the bookcase page has not been created, nothing happens and no error is raised.
		if ((GOBook.mainScreen != null) && (GOBook.mainScreen.bookcasePage != null))
			GOBook.mainScreen.bookcasePage.deleteBookById(bookId);
	}
	@Override
	public final String getPath(){
		// Index 7 of textIds is R.string.bm_image, so this returns that string.
		return GOBook.getInstance().getString(this.textIds[7]);
	}
	@Override
	public final void setPageTheme(int bookId){
		BookDatabase.getInstance().updateCoverLoadState(bookId, 2);
	}
	@Override
	public final String getTitle(int actionId){
		// actionId must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return GOBook.getInstance().getString(actionTextIds[actionId]);
	}
	@Override
	public final void onRelease(){
		LabelMenuView.dismiss();
	}
	@Override
	public final Bitmap getCover(int index){
		Bitmap bitmap = null;
		// An index at or past iconNames.length gives null instead of throwing; a negative index
		// still throws.
		if (index < iconNames.length)
			bitmap = SkinManager.getBitmapDrawable(GOBook.getInstance(), iconNames[index], iconIds[index]).getBitmap();
		return bitmap;
	}
	@Override
	public final boolean isAnimating(){
		return LabelMenuView.isShowing();
	}
	@Override
	public final ParaStyle getParaStyle(int bookId){
		return BookDatabase.getInstance().getBookWithLabels(bookId);
	}
	@Override
	public final void commit(){
		// Refreshes the remark list only if a type 5 entry exists and its DirBmTabPage has tab 2
		// selected. The current view of that tab is then cast to RemarkPage.
		HistoryItem pageDirBm = HistoryManager.getInstance().findByType(5);
		if (pageDirBm != null){
			DirBmTabPage dirBmTabPage = (DirBmTabPage) pageDirBm.view;
			if (dirBmTabPage.getSelectedTab() == 2)
				((RemarkPage) dirBmTabPage.getCurrentView()).getList().refresh();
		}
	}
	@Override
	public final void commitHighlights(){
		HistoryItem historyItemPageview = HistoryManager.getInstance().findByType(6);
		// With no type 6 entry, as after showError, nothing is cleared.
		if (historyItemPageview != null){
			LinearLayout pageview = (LinearLayout) historyItemPageview.view;
			// With scrollLimit 0 the first child must be a CurlView, with 2 a PageView3. Other
			// values leave the page untouched.
			if (Settings2.scrollLimit == 0)
				((CurlView) pageview.getChildAt(0)).clearMarks();
			else if (Settings2.scrollLimit == 2)
				((PageView3) pageview.getChildAt(0)).clearEntries();
		}
	}
	@Override
	public final void deleteNote(int bookId){
		BookDatabase.getInstance().deleteLabel(bookId);
	}
	@Override
	public final void removeNoteCache(int pageIndex){
		// pageIndex goes to removeMarkAt or recycleIndex depending on scrollLimit; without a type
		// 6 entry this does nothing.
		HistoryItem historyItem = HistoryManager.getInstance().findByType(6);
		if ((historyItem != null) && (historyItem.getType() == 6))
		{
			LinearLayout pageview = (LinearLayout) historyItem.view;
			// Uses the same view-class mapping as commitHighlights.
			if (Settings2.scrollLimit == 0)
				((CurlView) pageview.getChildAt(0)).removeMarkAt(pageIndex);
			else if (Settings2.scrollLimit == 2)
				((PageView3) pageview.getChildAt(0)).recycleIndex(pageIndex);
		}
	}
	@Override
	public final void deleteHighlight(int bookId) {
		BookDatabase.getInstance().deleteLabelsByBook(bookId);
	}
	@Override
	public final String getBookTitle(int idx){
		// idx is passed to getBookName as the book id.
		return BookDatabase.getInstance().getBookName(idx);
	}
}
