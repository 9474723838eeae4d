/*
 * Book search screen that filters the bookcase list as the user types. setupViews must run once
 * the child views exist. It sorts Page_bookcase.bookList into books, copies that into filtered,
 * wires the search field to SearchTextWatcher and the edit, clear and list-touch listeners, and
 * hands the list to BookListView. The watcher then keeps replacing filtered and re-binding the
 * list. openBook therefore reads positions from filtered, not books. The listeners reach back into
 * the input, books, filtered, bookList and inputMethodManager fields, which are package-visible
 * for that reason.
 */
package com.jb.ui.page.searchbook;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.book.layout.ReaderControl;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.R;
import com.jb.ui.page.bookManager.BookListView;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;

public class Page_Search extends LinearLayout {
	private Button clearButton;
	/**
	 * Always the list currently shown, so row positions given to openBook index into it.
	 */
	ArrayList<ListItem> filtered = new ArrayList<ListItem>();
	/**
	 * Set in setupViews; the clear and touch listeners call it to hide the keyboard, so they rely
	 * on setupViews having run.
	 */
	InputMethodManager inputMethodManager;
	public EditText input;
	public BookListView bookList;
	ArrayList<ListItem> books = new ArrayList<ListItem>();
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	private static boolean showHint = true;
	private static boolean pending = false;
	Context context = null;

	public Page_Search(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 初始化
	 */
	public final void setupViews() {
		// Every findViewById below assumes the layout holding these ids is already inflated under
		// this view; otherwise the casts get null and the first call on them fails.
		setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "listbg", R.drawable.listbg));
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout01);
		relativeLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "search_bg", R.drawable.search_bg));
		ImageView imageView = (ImageView) findViewById(R.id.search_left);
		imageView.setImageDrawable(SkinManager.getBitmapDrawable(getContext(), "search_left", R.drawable.search_left));
		books = Page_bookcase.sortBooks(Page_bookcase.bookList);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		input = (EditText) findViewById(R.id.search_edit);
		input.setBackgroundDrawable(SkinManager.getBitmapDrawable(getContext(), "search_center", R.drawable.search_center));
		input.setHintTextColor(SkinColors.searchHintTextColor);
		input.setHint(getContext().getString(R.string.input_key));
		input.setTextColor(SkinColors.searchTextColor);
		input.addTextChangedListener(textWatcher);
		input.setOnClickListener(new SearchEditClickListener(this));

		// filtered starts as a full copy of books, so an empty query and the first screen show the
		// same items.
		filtered.addAll(books);
		bookList = (BookListView) findViewById(R.id.bookListView);
		bookList.setup(books, this);
		bookList.setOnTouchListener(new SearchTouchListener(this));
		clearButton = (Button) findViewById(R.id.clearInput);
		clearButton.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "search_clear", R.drawable.search_clear));
		clearButton.setOnClickListener(new SearchClearClickListener(this));
	}

	/**
	 * 进入书籍阅读界面
	 */
	public final void openBook(int index) {

		// Only type 0 items are BookRecords and can be opened; other types are ignored.
		ListItem listItem = filtered.get(index);
		switch (listItem.type) {
		case 0:

			BookRecord book = (BookRecord) listItem;
			ReaderControl.getInstance().openBookAt(book.id, book.localPath, book.fileType, book.width, book.height, book.version);

			break;

		default:
			break;
		}
	}

	/**
	 * 刷新列表
	 */
	public final void reset() {
		bookList.refresh();
	}

	public final void removeItem(int int1) {
		// Delegates to bookList.scrollToLetter with the given int.
		bookList.scrollToLetter(int1);
	}

	public final void refreshList() {
		bookList.clearBooks();
	}
}
