/*
 * Manages the book list for the book manager page. allBooks holds the full set, and the static
 * displayedBooks holds the rows shown, which filterBooks narrows by a substring of the book path.
 * checkedPositions records checked rows as indexes into displayedBooks, and the static helpers
 * read books through those indexes. Covers are kept only for visible books in cachedBooks:
 * setBooks and scrollToLetter set pendingUpdate, the next onLayout calls refreshVisibleBooks, and
 * updateBookState forces a reload after changing a book. Edits are written to BookDatabase as they
 * are made.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jb.book.config.Settings2;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.GOBook;
import com.jb.ui.cover.CoverSource;
import com.jb.ui.page.bookcase.PinYinNav;
import com.jb.ui.page.bookcase.PinyinGrouper;
import com.jb.ui.page.bookcase.cover.CoverLoader;
import com.soltavan.Util.Hanyu.PinyinHelper;

import java.util.ArrayList;

//记录下来已选择的项
public class ManageBookList extends ListView {
    /**
     * Static, so every instance and the static helpers share it. setBooks and filterBooks refill
     * it in place rather than replacing it.
     */
    public static ArrayList<ListItem> displayedBooks = new ArrayList<ListItem>();
    public ArrayList allBooks = new ArrayList();
    /**
     * Integer positions into displayedBooks, added by toggleChecked and checkBook. They stay valid
     * only while displayedBooks keeps its order, which is why filterBooks clears them.
     */
    public static ArrayList checkedPositions = new ArrayList();
    private Page_bookManager pageManager;
    public ManageBookListAdapter adapter;
    Context context;
    private CoverSource host = null;
    /**
     * 是否重新刷新列表
     */
    private boolean pendingUpdate;
    /**
     * 是否回收图片
     */
    boolean recycleBitmaps;
    /**
     * 第一个可见Item的位置
     */
    int rangeStart = 0;//第一个可见Item的位置
    /**
     * 一屏可见Item的数量
     */
    int rangeSize = 0;//一屏可见Item的数量
    /**
     * 缓存本地图书的封面
     */
    private ArrayList cachedBooks = new ArrayList();


    /**
     * The result follows the order in which rows were checked, not list order. Each position is
     * cast to BookRecord without a type check.
     */
    public static ArrayList getCheckedBooks() {
        ArrayList rec = new ArrayList();

        for (int i = 0; i < checkedPositions.size(); i++) {
            rec.add((BookRecord) displayedBooks.get(((Integer) checkedPositions.get(i)).intValue()));
        }

        return rec;
    }

    /**
     * Sets the group of each checked book in memory, saves them all in one database call, then
     * empties the selection.
     */
    public static void setCategoryForChecked(int category) {
        ArrayList borrowBooks = new ArrayList();
        for (int i = 0; i < checkedPositions.size(); i++) {
            BookRecord book = (BookRecord) displayedBooks.get(((Integer) checkedPositions.get(i)).intValue());
            book.group = category;
            borrowBooks.add(book);
        }

        BookDatabase.getInstance();
        BookDatabase.updateBookcaseIds(borrowBooks);
        checkedPositions.clear();
    }


    /**
     * Cuts rather than rounds: a value that prints as 12.34 after scaling returns "12.3".
     */
    public static String formatPercent(float readPercent) {
        String readPercentStr = String.valueOf(readPercent * 100);
        int end = readPercentStr.indexOf(".") + 2;
        return readPercentStr.substring(0, end);
    }

    /**
     * Rows whose type is not 0 are ignored. The new name is stored in path, and coverUrl is
     * recomputed from it with PinyinHelper.getInitial before both are saved with the id.
     */
    public static void renameBook(int position, String name) {
        ListItem item = (ListItem) displayedBooks.get(position);
        if (item.type != 0) {
            return;
        } else {
            BookRecord book = (BookRecord) displayedBooks.get(position);
            book.path = name;

            PinyinHelper.getInstance();
            book.coverUrl = PinyinHelper.getInitial(name);
            BookDatabase.getInstance();
            BookDatabase.updateBookName(book.path, book.coverUrl, book.id);
        }
    }

    /**
     * 切换列表项的勾选状态
     */
    static void toggleChecked(View view, int position) {
        CheckBox checkBox = ((ManageBookHolder) view.getTag()).checkBox;
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            // Removing an Integer object matches by value; a bare int would be taken as an index.
            checkedPositions.remove(Integer.valueOf(position));
        } else {
            checkBox.setChecked(true);
            checkedPositions.add(Integer.valueOf(position));
        }
    }

    /**
     * Deletes the records from the database first, then removes them from the bookcase page.
     */
    public static void saveBooks(ArrayList recyclerlist) {

        BookDatabase.getInstance();
        BookDatabase.deleteBooks(recyclerlist);
        GOBook.mainScreen.bookcasePage.removeBooks(recyclerlist, null);
    }

    public ManageBookList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setItemsCanFocus(false);//ItemLayout中的输入和按钮类无效
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        this.host = GOBook.mainScreen.bookcasePage;
        setOnItemClickListener(new BookItemClickListener2(this));
        setOnItemLongClickListener(new BookItemLongClickListener2(this));
        setOnScrollListener(new BookListScrollListener2(this));
    }

    /**
     * Returns only type-0 entries, in display order; other entries are skipped.
     */
    public static ArrayList getBooks() {
        ArrayList booksList = new ArrayList();
        for (int listViewIndex = 0; listViewIndex < displayedBooks.size(); listViewIndex++) {
            ListItem item = (ListItem) displayedBooks.get(listViewIndex);
            if (item.type != 0) {
                continue;
            } else {
                BookRecord book = (BookRecord) item;
                booksList.add(book);
            }
        }

        return booksList;
    }

    /**
     * end is clamped to the list size, and an invalid range returns early. For example, with 5
     * rows, (3, 10) becomes (3, 5) and visits rows 4 then 3. A visible book found in cachedBooks
     * by id is kept and taken out of the cache; any other book is passed to CoverLoader.enqueue.
     */
    public final void refreshVisibleBooks(int start, int end) {
        int listSize = displayedBooks.size();
        end = Math.min(end, listSize);
        if (start < 0 || end < start || end > listSize) {
            return;
        }
        ArrayList newBooks = new ArrayList();

        for (int listViewIndex = end - 1; listViewIndex >= start; listViewIndex--) {
            ListItem item = (ListItem) displayedBooks.get(listViewIndex);
            if (item.type != 0) {
                continue;
            } else {
                BookRecord book = (BookRecord) item;
                if (book.pageIndex == 2) {
                    continue;
                } else {

                    boolean found = false;
                    for (int j = 0; j < cachedBooks.size(); j++) {
                        BookRecord cachedBook = (BookRecord) cachedBooks.get(j);
                        if (book.id == cachedBook.id) {
                            found = true;
                            newBooks.add(cachedBook);
                            cachedBooks.remove(j);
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

        // Leftovers are outside the range: their cover is dropped, and it is recycled only when
        // recycleBitmaps is true.
        for (int i = 0; i < cachedBooks.size(); i++) {
            BookRecord book = (BookRecord) cachedBooks.get(i);
            if (book.cover != null) {
                if (recycleBitmaps) {
                    book.cover.recycle();
                }
                book.cover = null;
            }
        }

        cachedBooks.clear();
        cachedBooks.addAll(newBooks);
        newBooks.clear();
        CoverLoader.wakeWorker();
    }

    /**
     * Needs the adapter created by setBooks; clearBooks checks for null instead.
     */
    public final void refresh() {
        adapter.notifyDataSetChanged();
        this.postInvalidate();
    }

    public final void scrollToLetter(int zoomLevel) {
        String letter = "";
        // The argument indexes the letter table chosen by Settings2.zoomLevel: 1 hangul, 2
        // cyrillic, 3 polish, otherwise latin. An index out of range means no tip and no scroll.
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

        // pendingUpdate makes the following onLayout reload covers for the rows now on screen.
        pendingUpdate = true;
        setSelection(position);
    }

    public final void clearBooks() {
        displayedBooks.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty text shows every item of allBooks, including non-book entries. Otherwise
     * only books whose path contains the text are shown, and the match is case-sensitive. Checked
     * positions are cleared first because row indexes change.
     */
    public final void filterBooks(String path) {

        checkedPositions.clear();
        if (path != null && !path.equals("")) {
            displayedBooks.clear();

            for (int i = 0; i < allBooks.size(); i++) {
                ListItem item = (ListItem) allBooks.get(i);
                if (item.type != 0) {
                    continue;
                } else {
                    BookRecord book = (BookRecord) item;

                    if (book.path.contains(path)) {
                        displayedBooks.add(item);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // 显示全部图书
            displayedBooks.clear();
            displayedBooks.addAll(allBooks);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * allBooks keeps the caller's list itself, while displayedBooks receives its elements, so
     * filtering never alters the caller's list. The adapter is created and registered only on the
     * first call.
     */
    public final void setBooks(ArrayList books, Page_bookManager pageBookManager) {
        this.pageManager = pageBookManager;
        this.allBooks = books;
        displayedBooks.clear();
        displayedBooks.addAll(this.allBooks);

        pendingUpdate = true;
        if (adapter == null) {
            adapter = new ManageBookListAdapter(this);
            setAdapter(adapter);
            GOBook.getInstance().registerForContextMenu(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingUpdate) {
            recycleBitmaps = false;
            refreshVisibleBooks(getFirstVisiblePosition(), getLastVisiblePosition() + 1);
            pendingUpdate = false;
        }
    }

    /**
     * 管理列表-选择功能
     */
    public final void checkBook(int pos) {
        // Ignores a position that is already checked, so no duplicates enter the list, and refresh
        // runs only when something was added.
        if (!checkedPositions.contains(pos)) {
            checkedPositions.add(Integer.valueOf(pos));
            refresh();
        }
    }

    public final void updateBookState(int pos, int kind) {
        ListItem item = (ListItem) displayedBooks.get(pos);
        if (item.type != 0) {
            return;
        } else {
            BookRecord book = (BookRecord) displayedBooks.get(pos);
            // kind 0 drops the cover and gives lastChapter a value from BookRecord.randomKind, and
            // kind 1 sets it to -1. Any other kind changes nothing but is still saved and
            // refreshed.
            if (kind == 0) {
                book.cover = null;
                book.lastChapter = BookRecord.randomKind();
            } else if (kind == 1) {
                book.lastChapter = -1;
            }
            BookDatabase.getInstance();
            BookDatabase.updateCoverPath(book.id, book.lastChapter);
            // Emptying the cache makes refreshVisibleBooks treat each book in the range as new and
            // enqueue it again, so changed covers are reloaded. The range end is clamped there to
            // the list size.
            cachedBooks.clear();
            refreshVisibleBooks(rangeStart, rangeStart + rangeSize + 1);
            GOBook.mainScreen.sendMessageId(8);
        }
    }
}
