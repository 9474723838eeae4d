/*
 * Checks the horizontal slide reader in turn mode 2. It walks forward with a right-half tap and
 * the volume-up key, then back with a rightward swipe and a left-half tap. At each step it
 * compares the first line shown against CurlViewTest.FIRST and the earlier pages.
 */
package com.jb.book.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;

import com.jb.book.config.Metrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turn mode 2: the horizontal slide view that PageSwitcher builds for Settings2.scrollLimit 2. */
@RunWith(RobolectricTestRunner.class)
public class PageView3Test {

    private static String shown(PageView3 view) {
        // In this view the page on screen is currentPage, not nextPage as in the curl view.
        return ReaderFixture.firstLine(view.currentPage.lines2);
    }

    @Test
    public void tapKeyAndFlingSlidePages() {
        PageView3 view = (PageView3) ReaderFixture.open(2);
        int w = Metrics.defaultWidth, h = Metrics.defaultHeight;
        ReaderFixture.tap(view, w - 20, h / 2);
        String second = shown(view);
        assertNotEquals(CurlViewTest.FIRST, second);
        ReaderFixture.key(KeyEvent.KEYCODE_VOLUME_UP);
        String third = shown(view);
        assertNotEquals(second, third);
        // a fling to the right slides back, as does a tap on the left half
        ReaderFixture.swipe(view, 20, h / 2 + 60, w - 20, h / 2 + 60);
        assertEquals(second, shown(view));
        ReaderFixture.tap(view, 20, h / 2);
        assertEquals(CurlViewTest.FIRST, shown(view));
    }
}
