/*
 * Checks text selection on the curl page: a long press and a drag select a line, and the label
 * menu then acts on it. Each test opens a fresh book, selects with selectLine and taps menu
 * entries through LabelMenuProbe. It checks the outcome in three places: the line's marks, the
 * labels BookDatabase stores for the book, and the shared TextSelection state. In that state
 * selectionMode returns to -1 whenever a selection ends.
 */
package com.jb.book.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.PositionInfo;
import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.ParaStyle;
import com.jb.data.BookDatabase;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.LabelMenuProbe;
import com.jb.ui.menu.LabelMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Text selection on the curl page: long press, drag the end handle, then the label menu. */
@RunWith(RobolectricTestRunner.class)
public class TextSelectionTest {

    /** Long-presses the start of a line and drags the end handle to the end of its segment endSegment. */
    private static void selectLine(CurlView view, LayoutBlock line, int endSegment) {
        List segments = line.segments;
        // The press lands 1 px inside segment 1; both x positions are originX plus a segment's
        // ratio.
        PositionInfo second = (PositionInfo) segments.get(1);
        // A negative endSegment drags through the last segment; otherwise the drag stops at the
        // end of the given one.
        PositionInfo last = (PositionInfo) segments.get(endSegment < 0 ? segments.size() - 1 : endSegment);
        // The vertical middle of the line on screen: top padding plus half of lineWidth, shifted
        // by pendingIndex and the current scrollY.
        float y = line.padTop + line.lineWidth / 2 + TextSelection.pendingIndex - TextSelection.scrollY;
        float x1 = view.originX + second.ratio - 1;
        float x2 = view.originX + last.ratio + view.textPaint.measureText(last.text) - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Advancing the clock a full second with the finger down lets the long-press message fire
        // before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One move carries the end handle to x2. The up then leaves the selection in place with
        // the label menu open.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x2, y, 0));
        ReaderFixture.idle();
    }

    @Test
    public void highlightFromLabelMenuIsStoredRecolouredAndDeleted() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        LayoutBlock line = (LayoutBlock) view.nextPage.lines2.get(2);
        selectLine(view, line, -1);
        // Entry 1 stores a highlight at once; the menu closes and the selection ends.
        assertTrue(LabelMenuProbe.tap(1));
        ReaderFixture.idle();
        assertFalse(LabelMenuView.isShowing());
        assertEquals(-1, TextSelection.selectionMode);
        ParaStyle stored = BookDatabase.getBookWithLabels(ReaderFixture.book.id);
        assertEquals(1, stored.entries.size());
        assertEquals(line.getText(), ((BookInfo) stored.entries.get(0)).title);
        int id = ((BookInfo) stored.entries.get(0)).id;
        assertNotNull(line.findMark(id));
        float y = line.padTop + line.lineWidth / 2 + TextSelection.pendingIndex - TextSelection.scrollY;
        // A tap 30 px into the highlighted line picks up the stored highlight and puts
        // selectionMode at 1.
        ReaderFixture.tap(view, view.originX + 30, y);
        assertEquals(1, TextSelection.selectionMode);
        assertTrue(LabelMenuProbe.tap(2));
        ReaderFixture.idle();
        // Entry 2 leads to a colour choice, tapped here by the value Settings2.colorShadow. The
        // stored label reports the new colour in its endIndex field.
        assertTrue(LabelMenuProbe.tap(Settings2.colorShadow));
        ReaderFixture.idle();
        assertEquals(Settings2.colorShadow, line.findMark(id).color);
        assertEquals(Settings2.colorShadow, ((BookInfo) BookDatabase.getBookWithLabels(ReaderFixture.book.id).entries.get(0)).endIndex);

        ReaderFixture.tap(view, view.originX + 30, y);
        // Entry 8 removes the highlight from both the line's marks and the database.
        assertTrue(LabelMenuProbe.tap(8));
        ReaderFixture.idle();
        assertNull(line.findMark(id));
        assertEquals(0, BookDatabase.getBookWithLabels(ReaderFixture.book.id).entries.size());
    }

    @Test
    public void backKeyDropsTheSelectionAndStaysInTheBook() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        LayoutBlock line = (LayoutBlock) view.nextPage.lines2.get(2);
        selectLine(view, line, -1);
        // A live, unstored selection shows as a mark with id -1.
        assertNotNull(line.findMark(-1));
        assertTrue(LabelMenuView.isShowing());
        ReaderFixture.key(KeyEvent.KEYCODE_BACK);
        assertNull(line.findMark(-1));
        assertEquals(-1, TextSelection.selectionMode);
        assertFalse(LabelMenuView.isShowing());
        // Back only ends the selection; the current history entry is still type 6, the reading
        // view.
        assertEquals(6, HistoryManager.getInstance().current().getType());
    }

    @Test
    public void noteIconOpensTheNoteOnlyWhereItIsDrawn() {
        // as in a fresh process: no scroll view has set the shared view width
        TextSelection.viewWidth = 0;
        CurlView view = (CurlView) ReaderFixture.open(0);
        // the note covers the line's first words only
        selectLine(view, (LayoutBlock) view.nextPage.lines2.get(2), 3);
        // Entry 3 opens the note editor, and its positive button saves the text into the label's
        // path field.
        assertTrue(LabelMenuProbe.tap(3));
        ReaderFixture.idle();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(editor).getView()).setText("my note");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReaderFixture.idle();
        BookInfo note = (BookInfo) BookDatabase.getBookWithLabels(ReaderFixture.book.id).entries.get(0);
        assertEquals("my note", note.path);

        // a frame draws the note icon in the right margin
        view.draw(new Canvas(Bitmap.createBitmap(Metrics.defaultWidth, Metrics.defaultHeight, Bitmap.Config.ARGB_8888)));
        // After the draw, the first highlight's index gives the icon's height. The tap lands 2 px
        // below it and 2 px from the right edge.
        int iconY = ((Selection) TextSelection.highlights.get(0)).index + 2;
        ReaderFixture.tap(view, Metrics.defaultWidth - 2, iconY);
        AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(opened != editor && opened.isShowing());
        assertEquals("my note", ((EditText) shadowOf(opened).getView()).getText().toString());
        opened.dismiss();

        // the same height left of the icon, past the note's words, is an ordinary tap on the right half
        ReaderFixture.tap(view, Metrics.defaultWidth * 3 / 4, iconY);
        // No new dialog opens; the right-half tap turns the page instead.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == opened);
        assertNotEquals(CurlViewTest.FIRST, ReaderFixture.firstLine(view.nextPage.lines2));
    }
}
