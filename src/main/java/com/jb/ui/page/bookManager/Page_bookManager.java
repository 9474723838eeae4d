/*
 * Book-management page holding a group list and a book list, and it slides sideways between scroll
 * offset 0 and -scrollRange to reveal the group list. Much of its state is static and shared with
 * Style_Group and MovingIconPopup: dragging, selectedPosition, manageMode and the skin drawables.
 * loadSkinDrawables must run before inflation, because onFinishInflate applies those statics to
 * the views, and initData must run after inflation. Loading, moving, importing and deleting each
 * end by reloading the current group and recounting every group through loadGroup and
 * refreshGroupCounts.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jb.book.config.Metrics;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.Label;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.bookcase.PinyinGrouper;
import com.jb.ui.page.bookcase.PinyinSorter;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class Page_bookManager extends LinearLayout {
	/**
	 * Label id of the group whose books are shown; 0 while the full bookcase is shown.
	 */
	public static int currentGroupId = 0;

	public static boolean manageMode = false;

	private static BitmapDrawable shadowDrawable;
	private static Drawable searchBgDrawable;
	private static BitmapDrawable searchLeftDrawable;
	private static Drawable listBgDrawable;
	private static BitmapDrawable dividerDrawable;
	private static BitmapDrawable searchCenterDrawable;
	public static BitmapDrawable groupArrowDrawable; // 选中时的小箭头
	public static BitmapDrawable groupIconOpenDrawable;
	public static Drawable groupListDownDrawable;
	public static BitmapDrawable groupIconCloseDrawable;
	public static Drawable groupListUpDrawable;
	public static Drawable movingSelectDrawable;
	public static BitmapDrawable bubbleNumDrawable;
	public static BitmapDrawable cover0Drawable;
	public static BitmapDrawable cover1Drawable;
	public static BitmapDrawable cover2Drawable;

	/**
	 * Group-list index under the finger during a drag, or -1 when none; it indexes
	 * GroupListView.groups directly.
	 */
	public static int selectedPosition = -1; // 移动书籍时选中的位置

	private int lastSelectedPosition = -1;

	public InputMethodManager inputMethodManager;
	public EditText searchEdit;// 输入栏
	public ManageBookList manageBookList; // 所有书列表
	public GroupListView groupListView; // 组列表
	private ImageView shadowView; // 右侧渐变
	private RelativeLayout searchLayout; // 搜索栏
	private ImageView searchLeftView; // 左侧放大镜图标
	private LinearLayout managerPanel; // 管理面板
	/**
	 * Lazily filled copy of the managerLayout02 lookup used by updateManagerPanel.
	 */
	private LinearLayout managerPanelCache;
	private Button clearInputButton; // 清除输入
	private Button importButton; // 导入
	private Button moveButton; // 移动
	private Button deleteButton; // 删除
	public Button selectAllButton; // 全选

	private Scroller scroller;

	private int touchSlop;

	private float lastTouchX;
	private float startX = 0;
	private float startY = 0;
	private static int lastInterceptX = 0;
	private static int lastInterceptY = 0;
	/**
	 * 1 while a horizontal slide owns the gesture, 0 otherwise.
	 */
	private int scrollState = 0;
	/**
	 * Width the page slides to open the group list: the group_list_w dimension minus one pixel.
	 */
	private static int scrollRange;

	public static boolean dragging = false;

	/**
	 * When set, the next refreshIfPending redraws the manager panel.
	 */
	public static boolean refreshPending = false;

	Context context;

	private TextWatcher textWatcher = new SearchTextWatcher(this);

	public Page_bookManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(context);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Only shadowDrawable is checked, so all the drawables load together; recycleDrawables nulls
	 * them all, which makes the next call load them again.
	 */
	public static void loadSkinDrawables(Context context) {
		if (shadowDrawable == null) {
			shadowDrawable = SkinManager.getBitmapDrawable(context,
					"grouplist_shadow", R.drawable.grouplist_shadow);
			searchBgDrawable = SkinManager.getSkinDrawable(context, "search_bg",
					R.drawable.search_bg);
			searchLeftDrawable = SkinManager.getBitmapDrawable(context,
					"search_left", R.drawable.search_left);
			listBgDrawable = SkinManager.getPlainDrawable(context, "listbg",
					R.drawable.listbg);
			dividerDrawable = SkinManager.getBitmapDrawable(context,
					"booklist_divider", R.drawable.booklist_divider);
			searchCenterDrawable = SkinManager.getBitmapDrawable(context,
					"search_center", R.drawable.search_center);
			groupArrowDrawable = SkinManager.getBitmapDrawable(context,
					"group_arrow", R.drawable.group_arrow);
			groupIconOpenDrawable = SkinManager.getBitmapDrawable(context,
					"group_icon_open", R.drawable.group_icon_open);
			groupIconCloseDrawable = SkinManager.getBitmapDrawable(context,
					"group_icon_close", R.drawable.group_icon_close);
			groupListDownDrawable = SkinManager.getSkinDrawable(context,
					"group_list_down", R.drawable.group_list_down);
			groupListUpDrawable = SkinManager.getSkinDrawable(context,
					"group_list_up", R.drawable.group_list_up);
			movingSelectDrawable = SkinManager.getSkinDrawable(context,
					"moving_select", R.drawable.moving_select);
			bubbleNumDrawable = SkinManager.getBitmapDrawable(context,
					"bubble_num", R.drawable.bubble_num);
			cover0Drawable = SkinManager.getBitmapDrawable(context, "cover0",
					R.drawable.cover0);
			cover1Drawable = SkinManager.getBitmapDrawable(context, "cover1",
					R.drawable.cover1);
			cover2Drawable = SkinManager.getBitmapDrawable(context, "cover2",
					R.drawable.cover2);
		}
	}

	/**
	 * 处理选中的书籍并刷新当前组
	 */
	static void handleSelectedBooks(Page_bookManager manager) {
		// The checked books are saved, the current group is reloaded, and counts are refreshed
		// before the parse thread starts on the same list. The checked positions are cleared last.
		ArrayList books = ManageBookList.getCheckedBooks();
		ManageBookList.saveBooks(books);
		manager.loadGroup(GroupListView.selectedGroup - 1);
		manager.manageBookList.refresh();
		manager.refreshGroupCounts();
		new ParseBooksThread(manager, books).start();
		ManageBookList.checkedPositions.clear();
		manager.refreshIfPending();
	}

	/**
	 * Panel buttons get fresh listeners each time manage mode shows the panel; outside manage mode
	 * the panel is only hidden.
	 */
	private void updateManagerPanel() {
		if (managerPanelCache == null) {
			managerPanelCache = (LinearLayout) findViewById(R.id.managerLayout02);
		}
		if (!manageMode) {
			managerPanelCache.setVisibility(View.GONE);
		} else {
			managerPanelCache.setVisibility(View.VISIBLE);
			importButton.setText(GOBook.getInstance().getString(
					R.string.import_book));
			importButton.setOnClickListener(new OpenDirBrowserClickListener(
					this));
			moveButton.setText(GOBook.getInstance().getString(
					R.string.move_to));
			moveButton.setOnClickListener(new SelectGroupClickListener(this));
			deleteButton.setText(GOBook.getInstance().getString(
					R.string.contextmenu_delete));
			deleteButton.setOnClickListener(new BatchActionClickListener(this));
			selectAllButton.setText(GOBook.getInstance().getString(
					 R.string.all_select));
			selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		}
	}

	/**
	 * 回收内存
	 */
	public final void recycleDrawables() {
		// The static drawables are nulled as well, so that loadSkinDrawables reloads them for the
		// next page instead of keeping the old skin.
		scroller = null;
		importButton = null;
		moveButton = null;
		selectAllButton = null;
		deleteButton = null;
		manageBookList = null;
		groupListView = null;
		shadowDrawable = null;
		searchBgDrawable = null;
		searchLeftDrawable = null;
		listBgDrawable = null;
		dividerDrawable = null;
		searchCenterDrawable = null;
		groupArrowDrawable = null;
		groupIconOpenDrawable = null;
		groupIconCloseDrawable = null;
		groupListDownDrawable = null;
		groupListUpDrawable = null;
		movingSelectDrawable = null;
		bubbleNumDrawable = null;
		cover0Drawable = null;
		cover1Drawable = null;
		cover2Drawable = null;
	}

	/**
	 * 获取书架书籍列表
	 */
	private static ArrayList getCurrentBooks() {
		// Returns an empty list when the bookcase list is null. Otherwise it takes every bookcase
		// record unfiltered, sorts it by pinyin, and groups it by initial letter; the intermediate
		// sorted list is cleared afterwards.
		ArrayList result = new ArrayList();
		if (Page_bookcase.bookList != null) {
			ArrayList list = new ArrayList();
			for (int i = 0; i < Page_bookcase.bookList.size(); i++) {
				BookRecord book = (BookRecord) Page_bookcase.bookList.get(i);
				list.add(book);
			}
			PinyinSorter.getInstance();
			ArrayList sortedList = PinyinSorter.sortByPinyin(list);
			result = PinyinGrouper.groupByInitial(sortedList);
			sortedList.clear();
		}
		return result;
	}

	/**
	 * 从组中删除指定序号的组
	 */
	public final void removeGroup(int pos) {
		// The selection falls back to index 0 and the full bookcase is loaded, so the view never
		// points at the deleted group.
		GroupListView.deleteGroup(pos);
		GroupListView.selectedGroup = 0;
		loadGroup(-1);
		groupListView.refresh();
		manageBookList.refresh();
	}

	/**
	 * 选中某个组
	 */
	public final void selectGroupAt(int x, int y) {
		// Runs on every drag move; the list is redrawn only when the hovered index changes.
		selectedPosition = groupListView.findDropIndex(x, y);
		if (lastSelectedPosition != selectedPosition) {
			lastSelectedPosition = selectedPosition;
			groupListView.refresh();
		}
	}

	/**
	 * 初始化数据
	 */
	public final void initData() {
		// The static state outlives any one page instance, so it is reset here before the data is
		// loaded.
		manageMode = false;
		dragging = false;
		currentGroupId = 0;
		BookDatabase.getInstance();
		List groups = BookDatabase.getBookcases();
		// A null result from the database becomes an empty list so setGroups always receives a
		// list.
		if (groups == null) {
			groups = new ArrayList();
		}
		groupListView.setGroups(groups, this);
		manageBookList.setBooks(getCurrentBooks(), this);
		manageBookList.setOnTouchListener(new KeyboardHideTouchListener(this));
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnClickListener(new ImportBookClickListener(this));
		clearInputButton.setOnClickListener(new ClearSearchClickListener(this));

		refreshGroupCounts();
		updateManagerPanel();

		// Four times the system slop, so a slide starts only after a clearly horizontal movement.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
		scrollRange = (int) GOBook.getInstance().getResources()
				.getDimension(R.dimen.group_list_w) - 1;
	}

	/**
	 * 将书加入某个组
	 */
	public final void moveSelectedToGroup(int pos) {
		// pos is offset by one from the groups list, whose entry 0 is the all-books row; e.g. pos
		// 1 reads groups.get(2).
		Label info = (Label) GroupListView.groups.get(pos + 1);
		ManageBookList.setCategoryForChecked(info.id);
		loadGroup(GroupListView.selectedGroup - 1);
		manageBookList.refresh();
		refreshGroupCounts();
		groupListView.refresh();
	}

	/**
	 * 进入管理模式
	 */
	public final void enterManageMode() {
		manageMode = true;
		GOBook.getInstance().title.refresh();
		// A negative scroll shifts the content right, so the group list is fully open while
		// managing.
		scrollTo(-scrollRange, 0);
		updateManagerPanel();
		ManageBookList.checkedPositions.clear();
		manageBookList.refresh();
	}

	/**
	 * 载入某个组的内容
	 */
	public final void loadGroup(int i) {
		// Clearing the search text and hiding the keyboard first keeps a previous filter from
		// applying to the new list.
		searchEdit.setText("");
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// -1 means the whole bookcase, which matches selectedGroup 0 minus one in the callers.
		if (i == -1) {
			manageBookList.setBooks(getCurrentBooks(), this);
			currentGroupId = 0;
		} else {
			Label info = (Label) GroupListView.groups.get(i + 1);
			currentGroupId = info.id;
			ManageBookList bookView = manageBookList;
			ArrayList list = new ArrayList();
			int id = info.id;
			ArrayList sortedList;
			if (Page_bookcase.bookList != null) {
				list = new ArrayList();
				for (int i1 = 0; i1 < Page_bookcase.bookList.size(); i1++) {
					BookRecord book = (BookRecord) Page_bookcase.bookList
							.get(i1);
					// Records of kind 1 are left out of group views, but not out of the
					// whole-bookcase view.
					if (book.kind != 1 && book.group == id) {
						list.add(book);
					}
				}
				PinyinSorter.getInstance();
				sortedList = PinyinSorter.sortByPinyin(list);
				list = PinyinGrouper.groupByInitial(sortedList);
				sortedList.clear();
			}
			// When the bookcase list is null, this passes the empty list created above.
			bookView.setBooks(list, this);
		}
		manageBookList.refresh();
	}

	/**
	 * 退出管理模式
	 */
	public final void exitManageMode() {
		manageMode = false;
		GOBook.getInstance().title.refresh();
		updateManagerPanel();
		ManageBookList.checkedPositions.clear();
		manageBookList.refresh();
	}

	/**
	 * 计算Scroll
	 */
	public void computeScroll() {
		// Advances the snap animation started in onTouchEvent on ACTION_UP, one frame per call,
		// until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 导入选中书籍
	 */
	public final void importSelected() {
		// Unlike handleSelectedBooks, this saves the whole list from getBooks and reloads the
		// bookcase before reloading the group.
		ArrayList books = ManageBookList.getBooks();
		ManageBookList.saveBooks(books);
		Page_bookcase.reloadBooks();
		loadGroup(GroupListView.selectedGroup - 1);
		manageBookList.refresh();
		refreshGroupCounts();
		new ParseBooksThread(this, books).start();
		ManageBookList.checkedPositions.clear();
		refreshIfPending();
	}

	/**
	 * 刷新各组的书籍计数
	 */
	public final void refreshGroupCounts() {
		BookDatabase.getInstance();
		// The list is consumed by the loop below, which removes each book once it is counted, so
		// later groups scan fewer books.
		List books = BookDatabase.getAllNormalBooks();
		for (int i = 0; i < GroupListView.groups.size(); i++) {
			Label info = (Label) GroupListView.groups.get(i);
			// Index 0 counts every normal book. The last index is skipped and keeps its existing
			// count.
			if (i == 0) {
				info.count = books.size();
			} else if (i == GroupListView.groups.size() - 1) {
				continue;
			} else {
				int count = 0;
				int id = info.id;
				for (int i1 = 0; i1 < books.size(); i1++) {
					if (id == ((BookRecord) books.get(i1)).group) {
						// Stepping i1 back after the removal re-reads the element that shifted
						// into this slot.
						books.remove(i1);
						i1--;
						count++;
					}
				}
				info.count = count;
			}
		}
		groupListView.refresh();
	}

	/**
	 * 刷新
	 */
	public final void refreshIfPending() {
		if (refreshPending) {
			refreshPending = false;
			updateManagerPanel();
		}
	}

	/**
	 * 重新加载并刷新当前组
	 */
	public final void reloadGroup() {
		loadGroup(GroupListView.selectedGroup - 1);
		manageBookList.refresh();
		refreshGroupCounts();
	}

	/**
	 * 全部重新加载并刷新当前组
	 */
	public final void reloadAll() {
		Page_bookcase.reloadBooks();
		reloadGroup();
		refreshGroupCounts();
	}

	/**
	 * 拖到组
	 */
	public final void dropToGroup() {
		// moveSelectedToGroup adds one back, so group index 2 ends up at groups.get(2);
		// selectedPosition is reset afterwards in every case.
		if (selectedPosition != -1)
			moveSelectedToGroup(selectedPosition - 1);
		selectedPosition = -1;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		shadowView = (ImageView) findViewById(R.id.shadow);
		shadowView.setImageDrawable(shadowDrawable);
		searchLayout = (RelativeLayout) findViewById(R.id.layout02);
		searchLayout.setBackgroundDrawable(searchBgDrawable);
		searchLeftView = (ImageView) findViewById(R.id.search_left);
		searchLeftView.setImageDrawable(searchLeftDrawable);
		manageBookList = (ManageBookList) findViewById(R.id.manageBookList);
		manageBookList.setBackgroundDrawable(listBgDrawable);
		// The book list and manager panel are forced to the default screen width, so the group
		// list can sit outside the visible area until the page slides.
		ViewGroup.LayoutParams params = manageBookList.getLayoutParams();
		params.width = Metrics.defaultWidth;
		manageBookList.setLayoutParams(params);
		manageBookList.setDivider(dividerDrawable);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHintTextColor(0xFF8E8D91);
		searchEdit.setHint(getContext().getString(R.string.input_key));
		searchEdit.setBackgroundDrawable(searchCenterDrawable);
		groupListView = (GroupListView) findViewById(R.id.groupListView);
		groupListView.setBackgroundColor(SkinColors.groupListBgColor);
		managerPanel = (LinearLayout) findViewById(R.id.managerLayout02);
		params = managerPanel.getLayoutParams();
		params.width = Metrics.defaultWidth;
		managerPanel.setLayoutParams(params);
		clearInputButton = (Button) findViewById(R.id.clearInput);
		clearInputButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				context, "search_clear", R.drawable.search_clear));
		importButton = (Button) findViewById(R.id.Button01);
		moveButton = (Button) findViewById(R.id.Button02);
		deleteButton = (Button) findViewById(R.id.Button03);
		selectAllButton = (Button) findViewById(R.id.Button04);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In manage mode touches always pass to the children, so lists and buttons work and the
		// page cannot be slid by hand.
		if (manageMode) {
			return false;
		}
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getX();
		lastInterceptX = (int) x;
		lastInterceptY = (int) y;
		// Once a slide has started, every later move is taken from the children.
		if (action == MotionEvent.ACTION_MOVE
				&& scrollState != 0) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			// A touch during an unfinished snap animation is claimed at once, so the slide can be
			// caught mid-flight.
			scrollState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			scrollState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int diff = (int) Math.abs(x - lastTouchX);
			if (diff > touchSlop) {
				scrollState = 1;
			}
			break;
		}
		return scrollState != 0;
	}

	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			// With lastTouchX equal to x, the fall-through into the move case computes a diff of
			// 0.
			lastTouchX = x;

			// 继续按移动处理
		case MotionEvent.ACTION_MOVE:
			int diff = (int) (lastTouchX - x);
			lastTouchX = x;

			// Scroll is held within [-scrollRange, 0]. For example, with a range of 199, scroll
			// -150 and diff -80, the result passes -199, so it scrolls by -49 to stop exactly at
			// -199.
			if (getScrollX() >= 0 && diff >= 0) {
				break;
			}
			if (getScrollX() <= -scrollRange && diff <= 0) {
				break;
			}
			if (getScrollX() + diff >= 0) {
				scrollBy(-getScrollX(), 0);
			} else if (getScrollX() + diff <= -scrollRange) {
				scrollBy(-getScrollX() - scrollRange, 0);
			} else {
				scrollBy(diff, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollState = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (scrollState == 1) {
				// A slide released between the ends snaps to the nearer end. With range 199 and
				// scroll -60, dx is 60 and ends at 0, with duration 10·|60+60| = 1200 ms. At
				// scroll -150, dx is -49 and ends at -199.
				if (getScrollX() < 0 && getScrollX() > -scrollRange) {
					int targetX;
					if (getScrollX() > -scrollRange / 2) {
						targetX = -getScrollX();
					} else {
						targetX = -getScrollX() - scrollRange;
					}
					int duration = 10 * Math.abs(targetX - getScrollX());
					scroller.startScroll(getScrollX(), 0, targetX, 0,
							duration);
					invalidate();
				}

			}

			scrollState = 0;

			break;
		}
		return true;
	}
}
