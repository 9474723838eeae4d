/*
 * Tests the book manager list that the shelf's list button opens. It checks the letter-headed
 * rows, that rows survive reading a book, deleting and grouping checked books, ending a long
 * press, and renaming a group. setUp resets the data, starts GOBook with three books and switches
 * the shelf to the manager. The helpers read ManageBookList.displayedBooks, treating items of type
 * 0 as book rows, and tap a row only after scrolling it into view. Dialogs are answered through
 * the latest AlertDialog and its any_input field.
 */
package com.jb.ui.page.bookManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.widget.TextView;

import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.Label;
import com.jb.data.ListItem;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryManager;
import com.jb.gobook.R;
import com.jb.ui.menu.MenuActionHandler;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.bookcase.ShelfFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Page_bookManagerTest {
    /**
     * Ids returned by ShelfFixture.start, in the order the names were given.
     */
    private int apple, banana, avocado;
    private GOBook app;

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
        int[] ids = ShelfFixture.start("Apple", "Banana", "Avocado");
        apple = ids[0];
        banana = ids[1];
        avocado = ids[2];
        app = GOBook.instance;
        // the title bar's list button switches the shelf to the book manager
        app.findViewById(R.id.tolistB).performClick();
        ShelfFixture.idle();
    }

    private static Page_bookManager manager() {
        return ShelfFixture.shelf().styleGroup.bookManager;
    }

    /** Names on the book rows, sorted. */
    private static List<String> shownBooks() {
        List<String> names = new ArrayList<String>();
        // Items of type 0 are book rows; the letter headers are skipped. The path field holds the
        // value compared with book names.
        for (ListItem item : ManageBookList.displayedBooks) {
            if (item.type == 0) {
                names.add(((BookRecord) item).path);
            }
        }
        // Sorted so the checks do not depend on the list's order.
        Collections.sort(names);
        return names;
    }

    private static void tapRow(ListView list, int position) {
        // The row is scrolled into view first. The ListView only holds views for visible rows, so
        // the child index is the position minus the first visible position.
        list.setSelection(position);
        ShelfFixture.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        ShelfFixture.idle();
    }

    private static void answerInput(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.any_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfFixture.idle();
    }

    private static int positionOf(String name) {
        // Gives -1 when no book row has that name, because findShown then returns null.
        return ManageBookList.displayedBooks.indexOf(findShown(name));
    }

    private static BookRecord findShown(String name) {
        for (ListItem item : ManageBookList.displayedBooks) {
            if (item.type == 0 && ((BookRecord) item).path.equals(name)) {
                return (BookRecord) item;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheLibraryUnderLetterHeaders() {
        // Five rows: three books under two letter headers, A over Apple and Avocado, and B over
        // Banana.
        assertEquals(5, manager().manageBookList.getAdapter().getCount());
        assertEquals(java.util.Arrays.asList("Apple", "Avocado", "Banana"), shownBooks());
        ShelfFixture.idle();
        // The list starts at the top, so child 0 is the first header.
        View header = manager().manageBookList.getChildAt(0);
        assertEquals("A", ((TextView) header.findViewById(R.id.letter)).getText().toString());
        manager().manageBookList.setSelection(positionOf("Banana"));
        ShelfFixture.idle();
        View row = manager().manageBookList.getChildAt(positionOf("Banana") - manager().manageBookList.getFirstVisiblePosition());
        // The row shows the file name that addBook wrote, Banana.txt.
        assertEquals("Banana.txt", ((TextView) row.findViewById(R.id.bookName)).getText().toString());
    }

    @Test
    public void theListKeepsItsRowsAfterReadingABook() throws Exception {
        tapRow(manager().manageBookList, positionOf("Banana"));
        // The book opens on a worker thread. The loop sleeps and drains the looper for up to 100 ×
        // 50 ms = 5 s, until history type 6 is reached.
        for (int i = 0; i < 100 && HistoryManager.getInstance().current().getType() != 6; i++) {
            Thread.sleep(50);
            ShelfFixture.idle();
        }
        assertEquals(6, HistoryManager.getInstance().current().getType());
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShelfFixture.idle();
        // Back must return to type 2 with the same three books still listed.
        assertEquals(2, HistoryManager.getInstance().current().getType());
        assertEquals(java.util.Arrays.asList("Apple", "Avocado", "Banana"), shownBooks());
    }

    @Test
    public void deleteRemovesOnlyTheCheckedBooks() {
        // In edit mode a row tap checks the book; Button03 then deletes the checked books.
        app.findViewById(R.id.editB).performClick();
        tapRow(manager().manageBookList, positionOf("Banana"));
        manager().findViewById(R.id.Button03).performClick();
        ShelfFixture.idle();
        // Only Banana's record is gone. The other two keep their ids and their rows.
        assertNull(BookDatabase.findBookById(banana));
        assertEquals(apple, BookDatabase.findBookById(apple).id);
        assertEquals(avocado, BookDatabase.findBookById(avocado).id);
        assertEquals(java.util.Arrays.asList("Apple", "Avocado"), shownBooks());
    }

    @Test
    public void checkedBooksMoveIntoANewGroup() {
        GroupListView groups = manager().groupListView;
        // the last row of the group list creates a group
        tapRow(groups, GroupListView.groups.size() - 1);
        answerInput("Novels");
        // The new group lands at index 2 of GroupListView.groups.
        Label novels = GroupListView.groups.get(2);
        assertEquals("Novels", novels.title);

        app.findViewById(R.id.editB).performClick();
        tapRow(manager().manageBookList, positionOf("Apple"));
        manager().findViewById(R.id.Button02).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // the dialog lists the groups between "all" and "add group": default, Novels
        choice.getListView().performItemClick(null, 1, 1);
        ShelfFixture.idle();

        // The book's group field now holds the new group's id, and the group counts one book.
        assertEquals(novels.id, BookDatabase.findBookById(apple).group);
        assertEquals(1, novels.count);
        // Tapping group row 2 filters the list down to that group's books.
        tapRow(groups, 2);
        assertEquals(java.util.Arrays.asList("Apple"), shownBooks());
    }

    /** A long press on a book in edit mode, lifted without moving, leaves no drag and no moving icon. */
    @Test
    public void liftingALongPressWithoutMovingEndsTheDrag() {
        app.findViewById(R.id.editB).performClick();
        ShelfFixture.idle();
        Style_Group group = ShelfFixture.shelf().styleGroup;
        ListView list = manager().manageBookList;
        list.setSelection(positionOf("Apple"));
        ShelfFixture.idle();
        View row = list.getChildAt(positionOf("Apple") - list.getFirstVisiblePosition());
        int[] r = new int[2], g = new int[2];
        row.getLocationInWindow(r);
        group.getLocationInWindow(g);
        // Window coordinates are converted into Style_Group's own space, because the events go to
        // the group, and they aim at the row's centre.
        float x = r[0] - g[0] + row.getWidth() / 2f, y = r[1] - g[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock 1.5 s with no move lets the long-press timeout fire, which
        // sets dragging.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(Page_bookManager.dragging);
        // The UP event keeps down time t, so it belongs to the same gesture.
        group.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShelfFixture.idle();
        assertFalse(Page_bookManager.dragging);
        assertFalse(MovingIconPopup.getInstance(app).popupWindow.isShowing());
    }

    @Test
    public void renamingAGroupChangesDatabaseAndList() {
        // addGroup puts the new group at index 2, the index the rename dialog is opened for.
        manager().groupListView.addGroup("Novels");
        MenuActionHandler.getInstance().showRenameFileDialog(2, Page_bookcase.getGroupName(2));
        answerInput("Poems");
        assertEquals("Poems", GroupListView.groups.get(2).title);
        boolean stored = false;
        // The new title must also be stored; any bookcase record titled Poems counts.
        for (Object o : BookDatabase.getBookcases()) {
            stored |= ((Label) o).title.equals("Poems");
        }
        assertTrue(stored);
    }
}
