/*
 * Shows a list of book entries backed by the static books list, lets rows be checked into
 * selectedPositions, and keeps cover images only for rows on screen. setup must run before
 * refresh, because it installs the adapter and binds the list. setup also sets pendingUpdate, so
 * the next onLayout calls refreshVisibleBooks for the visible range. scrollToLetter jumps to the
 * first row of a letter group through PinyinGrouper.letterIndex and sets pendingUpdate again, so
 * covers follow the new position. Click, long-click and scroll handling go to listener objects
 * built with this view.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jb.book.config.Settings2;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.cover.CoverSource;
import com.jb.ui.page.bookcase.PinYinNav;
import com.jb.ui.page.bookcase.PinyinGrouper;
import com.jb.ui.page.bookcase.cover.CoverLoader;
import com.jb.ui.page.searchbook.Page_Search;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;

public class BookListView extends ListView {
    /**
     * Shared by every instance and by the static helpers. setup replaces it with the caller's
     * list, so clearBooks empties that same list.
     */
    public static ArrayList<ListItem> books = null;
    /**
     * 已选择的列表位置
     */
    public static ArrayList selectedPositions = new ArrayList();
    private CoverSource host = null;
    Context context;
    private BookListAdapter adapter;
    /**
     * Book records whose covers are currently kept. refreshVisibleBooks rebuilds it on each pass.
     */
    private ArrayList visibleBooks = new ArrayList();
    /**
     * 是否重新刷新列表
     */
    private boolean pendingUpdate;
    boolean recycleBitmaps;
    private Page_Search searchPage;

    public BookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setItemsCanFocus(false);
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.host = GOBook.mainScreen.bookcasePage;
        setOnItemClickListener(new BookItemClickListener(this));
        setOnItemLongClickListener(new BookItemLongClickListener(this));
        setOnScrollListener(new BookListScrollListener(this));
    }

    /**
     * Cuts to one digit after the decimal point rather than rounding. For example, 0.5f gives
     * "50.0", and a value that prints as 12.34 after scaling gives "12.3".
     */
    public static String formatPercent(float readPercent) {
        String readPercentStr = String.valueOf(readPercent * 100);
        int end = readPercentStr.indexOf(".") + 2;
        return readPercentStr.substring(0, end);
    }

    public static String getBookPath(int position) {
        return ((BookRecord) books.get(position)).path;
    }

    /**
     * 切换列表项的勾选状态
     */
    static void toggleChecked(View view, int position) {
        // The view's tag must be a BookListHolder. Positions are removed as Integer objects so
        // that remove matches by value instead of treating position as an index.
        CheckBox checkBox = ((BookListHolder) view.getTag()).checkBox;
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            checkBox.setChecked(true);
            selectedPositions.add(Integer.valueOf(position));
        }
    }

    /**
     * Requires setup to have created the adapter; refreshAdapter is the variant that tolerates a
     * missing adapter.
     */
    public final void refresh() {
        adapter.notifyDataSetChanged();
        this.postInvalidate();
    }

    /**
     * The adapter is created, attached and registered for the context menu only on the first call.
     * Later calls just swap the list and reapply the skin drawables.
     */
    public final void setup(ArrayList books, Page_Search page) {
        this.searchPage = page;
        BookListView.books = books;
        this.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
                "listbg", R.drawable.listbg));
        this.setDivider(SkinManager.getBitmapDrawable(getContext(),
                "booklist_divider", R.drawable.booklist_divider));
        pendingUpdate = true;
        if (adapter == null) {
            adapter = new BookListAdapter(this);
            setAdapter(adapter);
            GOBook.getInstance().registerForContextMenu(this);
        }
    }

    public final void clearBooks() {
        books.clear();
        refreshAdapter();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once per pending request, after the children are laid out, so the first and last
        // visible positions match the screen. The +1 makes the end exclusive, and covers dropped
        // in this pass are not recycled.
        if (pendingUpdate) {
            recycleBitmaps = false;
            refreshVisibleBooks(getFirstVisiblePosition(),
                    getLastVisiblePosition() + 1);
            pendingUpdate = false;
        }
    }

    public final void scrollToLetter(int zoomLevel) {
        String letter = "";
        // The argument is an index into the letter table picked by the current
        // Settings2.zoomLevel: 1 hangul, 2 cyrillic, 3 polish, anything else latin. An index past
        // the table leaves letter empty and returns without scrolling.
        switch (Settings2.zoomLevel) {

            case 1:
                if (zoomLevel < PinYinNav.hangulLetters.length) {
                    letter = PinYinNav.hangulLetters[zoomLevel];
                }
                break;
            case 2:
                if (zoomLevel < PinYinNav.cyrillicLetters.length) {
                    letter = PinYinNav.cyrillicLetters[zoomLevel];
                }
                break;
            case 3:
                if (zoomLevel < PinYinNav.polishLetters.length) {
                    letter = PinYinNav.polishLetters[zoomLevel];
                }
                break;
            default:
                if (zoomLevel < PinYinNav.latinLetters.length) {
                    letter = PinYinNav.latinLetters[zoomLevel];
                }
                break;
        }

        if (letter.equals("")) {
            return;
        }

        GOBook.getInstance().showTip(letter.substring(0, 1));

        Object o = PinyinGrouper.letterIndex.get(letter);

        if (o == null) {
            return;
        }

        int position = (Integer) o;

        // Setting pendingUpdate before setSelection makes the layout that follows reload covers
        // for the rows around the new position.
        pendingUpdate = true;
        setSelection(position);
    }

    /**
     * Walks the range from end-1 down to start, so end is exclusive, and applies no bounds clamp.
     * Only type-0 items whose pageIndex is not 2 are kept. A book already in visibleBooks with the
     * same id is carried over and taken out of the old cache; any other book is added and passed
     * to CoverLoader.enqueue. Example: the cache holds ids 4 and 5 and the range shows ids 5 and
     * 6. Then 5 is reused, 6 is enqueued, and 4 is left over.
     */
    void refreshVisibleBooks(int start, int end) {
        ArrayList newBooks = new ArrayList();

        for (int listViewIndex = end - 1; listViewIndex >= start; listViewIndex--) {
            ListItem item = (ListItem) books.get(listViewIndex);
            if (item.type != 0) {
                continue;
            } else {
                BookRecord book = (BookRecord) item;
                if (book.pageIndex == 2) {
                    continue;
                } else {

                    boolean found = false;
                    for (int j = 0; j < visibleBooks.size(); j++) {
                        BookRecord cachedBook = (BookRecord) visibleBooks
                                .get(j);
                        if (book.id == cachedBook.id) {
                            found = true;
                            newBooks.add(cachedBook);
                            visibleBooks.remove(j);
                            break;
                        }
                    }
                    if (!found) {
                        newBooks.add(book);
                        CoverLoader.enqueue(book);
                    }
                }
            }
        }

        // Whatever remains in the old cache has left the range. Its cover reference is dropped,
        // and the bitmap is recycled only when recycleBitmaps is set.
        for (int i = 0; i < visibleBooks.size(); i++) {
            BookRecord book = (BookRecord) visibleBooks.get(i);
            if (book.cover != null) {
                if (recycleBitmaps) {
                    book.cover.recycle();
                }
                book.cover = null;
            }
        }

        visibleBooks.clear();
        visibleBooks.addAll(newBooks);
        newBooks.clear();
        // Called at the end of every pass, even when nothing new was enqueued.
        CoverLoader.wakeWorker();
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
