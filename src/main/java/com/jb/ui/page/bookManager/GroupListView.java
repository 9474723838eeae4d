/*
 * Lists bookshelf groups and keeps the static groups list in step with the database. setGroups
 * must run first: it wraps the caller's list with an "all" entry at index 0, a default group at
 * index 1 and an "add group" entry at the end, then binds the adapter. selectGroup either opens
 * the create dialog for the last entry or loads the chosen group into the owning page. addGroup,
 * renameGroup and deleteGroup write to BookDatabase and edit groups in place. findDropIndex maps a
 * touch point to a row for dragging, using the size saved in onLayout.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jb.data.BookDatabase;
import com.jb.data.Label;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.MenuActionHandler;
import com.jb.ui.page.detail.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupListView extends ListView {
    public static ArrayList<Label> groups;
    private GroupListAdapter adapter; // listView的adapter
    /**
     * An index into groups, not a database id; 0 is the "all" entry.
     */
    public static int selectedGroup = 0; // 选择的书架
    Context context;
    LayoutInflater inflater;
    private Page_bookManager owner;
    // View的宽和高 
    private int viewWidth, viewHeight;

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setOnItemClickListener(new GroupItemClickListener(this));
    }


    /**
     * The database row is deleted before the list entry, and selectedGroup is not adjusted here.
     */
    public static void deleteGroup(int position) {
        Label label = (Label) groups.get(position);
        BookDatabase.getInstance();
        BookDatabase.deleteBookcase(label.id);
        groups.remove(position);
    }

    /**
     * 找放置点
     *
     * @return int
     */
    public final int findDropIndex(int x, int y) {
        // Worked case: rows are 60 px high, there is no scroll, and y = 200. Then topY = 60 and
        // deltaY = 140, so the result is the first visible position plus 1 + 80/60, that is, plus
        // 2. deltaY shifts y up by one row height before comparing. Points beyond twice the view
        // width, left of 0, more than one row above or more than the view height below return -1.
        int firsPosition = getFirstVisiblePosition();
        View firstItem = getChildAt(0);
        int itemHeight = firstItem.getHeight();
        int topY = itemHeight - getScrollY() % itemHeight;
        int deltaY = y - itemHeight;
        if ((x > viewWidth * 2) || (x < 0)
                || (deltaY > viewHeight) || (deltaY < -itemHeight)) {
            return -1;
        } else {
            if (itemHeight == 0) {
                return -1;
            } else {
                if (deltaY < topY) {
                    return firsPosition;
                } else {
                    int target = firsPosition + 1 + (deltaY - topY) / itemHeight;
                    if (target >= getCount() - 1) { // 最后一项不参与排序
                        return -1;//越界
                    } else {
                        return target;
                    }
                }
            }
        }
    }

    public final void refresh() {
        adapter.notifyDataSetChanged();
        this.postInvalidate();
    }

    public final void selectGroup(int index) {
        if (index == groups.size() - 1) {
            MenuActionHandler handler = MenuActionHandler.getInstance();
            InputDialog.getInstance().show(GOBook.getInstance(),
                    GOBook.getInstance().getString(R.string.create_group), "",
                    5, handler);
        } else if (selectedGroup != index) {
            ManageBookList.checkedPositions.clear();

            GOBook.mainScreen.bookcasePage.styleGroup.bookManager.refreshIfPending();

            // Entry 0 is "all", so index 1 (the default group) loads group 0 and index 0 loads -1.
            // Checked books are cleared first because their positions belong to the old list.
            int group = index - 1;
            owner.loadGroup(group);
            selectedGroup = index;
            refresh();

        }
    }

    public final void renameGroup(int position, String title) {
        Label label = (Label) groups.get(position);
        label.title = title;

        BookDatabase.getInstance();
        BookDatabase.renameBookcase(label.id, title);
        refresh();
    }

    public final void addGroup(String title) {
        Label label = new Label(title, (byte) 0);
        BookDatabase.getInstance();
        int id = BookDatabase.insertBookcase(label);
        // A failed insert (-1) leaves the list unchanged. Otherwise the new label goes just before
        // the trailing "add group" entry, keeping that entry last for selectGroup and
        // findDropIndex.
        if (id != -1) {
            label.id = id;
            groups.add(groups.size() - 1, label);
        }
        refresh();
    }

    /**
     * 初始化书架
     */
    public final void setGroups(List list, Page_bookManager owner) {
        selectedGroup = 0;
        this.owner = owner;
        Context context = GOBook.getInstance();
        list.add(0, new Label(context.getString(R.string.all_list), (byte) 0));
        list.add(1, new Label(context.getString(R.string.default_group)));
        list.add(new Label(context.getString(R.string.add_group), (byte) 0));
        groups = (ArrayList) list;
        adapter = new GroupListAdapter(this, context);
        setAdapter(adapter);
        GOBook.getInstance().registerForContextMenu(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached here for the bounds checks in findDropIndex.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }
}
