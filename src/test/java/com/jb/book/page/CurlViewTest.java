/*
 * Drives the page-curl reader through ReaderFixture. Each test opens the 120-line test book in
 * turn mode 0, sends taps, swipes or keys, and checks the first line of the page the view shows.
 * Every test reopens the book from fresh data, so the page always starts at FIRST.
 */
package com.jb.book.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.jb.book.config.Metrics;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Turn mode 0: the page-curl view that PageSwitcher builds for Settings2.scrollLimit 0. */
@RunWith(RobolectricTestRunner.class)
public class CurlViewTest {

    static final String FIRST = "Line 1 of the test book.";

    /** The first line of the page on screen (the curl view shows its nextPage). */
    private static String shown(CurlView view) {
        // firstLine gives null for an empty or missing line list, so an unrendered page fails the
        // equality check instead of throwing.
        return ReaderFixture.firstLine(view.nextPage.lines2);
    }

    @Test
    public void tapRightTurnsForwardAndVolumeKeysTurnBothWays() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        assertEquals(FIRST, shown(view));
        // 20 px from the right edge, halfway down: the forward zone.
        ReaderFixture.tap(view, Metrics.defaultWidth - 20, Metrics.defaultHeight / 2);
        String second = shown(view);
        assertNotEquals(FIRST, second);
        // the key simulates a press 50 px above the bottom edge, so the page curls from the bottom corner
        ReaderFixture.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down turns back, so the view returns to the first page.
        assertEquals(FIRST, shown(view));
        assertEquals(Metrics.defaultHeight, view.touchPoint.y, 0f);
        ReaderFixture.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(second, shown(view));
    }

    @Test
    public void swipeLeftCurlsToNextPage() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        int w = Metrics.defaultWidth, h = Metrics.defaultHeight;
        // From near the right edge to 40 px from the left, 60 px below the middle; swipe splits it
        // into five moves.
        ReaderFixture.swipe(view, w - 30, h / 2 + 60, 40, h / 2 + 60);
        assertNotEquals(FIRST, shown(view));
    }

    @Test
    public void leftHalfOnFirstPageStaysAndCentreOpensReadingMenu() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        int w = Metrics.defaultWidth, h = Metrics.defaultHeight;
        // A left-half tap on the first page has no earlier page to curl to, so neither the page
        // nor the menu changes.
        ReaderFixture.tap(view, 20, h / 2);
        assertEquals(FIRST, shown(view));
        assertFalse(ReadingMenu.getInstance().isShowing());
        ReaderFixture.tap(view, w / 2, h / 2);
        assertTrue(ReadingMenu.getInstance().isShowing());
        assertEquals(FIRST, shown(view));
    }

    @Test
    public void encodingButtonOnFirstPageOfTextBookOpensEncodingChoice() {
        CurlView view = (CurlView) ReaderFixture.open(0);
        // Tapping the centre of TextSelection.bounds on the first page shows the fix_code_title
        // dialog and leaves the page where it was.
        ReaderFixture.tap(view, TextSelection.bounds.centerX(), TextSelection.bounds.centerY());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(GOBook.instance.getString(R.string.fix_code_title), shadowOf(dialog).getTitle().toString());
        assertEquals(FIRST, shown(view));
    }
}
