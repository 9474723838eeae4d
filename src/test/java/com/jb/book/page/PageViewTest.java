/*
 * Checks the vertical scroll reader in turn mode 1, where the visible text is read from pageState,
 * using a key, taps and a drag. Progress is measured by the first visible line and by
 * TextSelection.scrollY, the shared scroll offset, which must grow as the text moves up.
 */
package com.jb.book.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.jb.book.config.Metrics;
import com.jb.book.layout.LayoutBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turn mode 1: the vertical scroll view that PageSwitcher builds for Settings2.scrollLimit 1. */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    /** The first line visible at the top of the view. */
    private static String shown(PageView view) {
        // startLine indexes into pageState.lines, so the first visible line follows the scroll
        // position.
        return ((LayoutBlock) view.pageState.lines.get(view.pageState.startLine)).getText();
    }

    @Test
    public void keyAndTapsPageDownAndUp() {
        PageView view = (PageView) ReaderFixture.open(1);
        assertEquals(CurlViewTest.FIRST, shown(view));
        ReaderFixture.key(KeyEvent.KEYCODE_DPAD_DOWN);
        String second = shown(view);
        assertTrue(TextSelection.scrollY > 0);
        assertTrue(!CurlViewTest.FIRST.equals(second));
        // lower half pages down, upper half pages up
        ReaderFixture.tap(view, 30, Metrics.defaultHeight - 80);
        String third = shown(view);
        assertTrue(!second.equals(third));
        ReaderFixture.tap(view, 30, 80);
        assertEquals(second, shown(view));
        // A draw pass on a full-screen ARGB bitmap runs the view's drawing code after the
        // scrolling; the test only requires that it does not throw.
        view.draw(new Canvas(Bitmap.createBitmap(Metrics.defaultWidth, Metrics.defaultHeight, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dragUpScrollsOn() {
        PageView view = (PageView) ReaderFixture.open(1);
        // A 200 px upward drag; scrollY must move at least that far.
        ReaderFixture.swipe(view, 100, 300, 100, 100);
        assertTrue(TextSelection.scrollY >= 200);
        assertTrue(!CurlViewTest.FIRST.equals(shown(view)));
    }
}
