/*
 * Builds a PageLayout by hand from rows of blocks with set heights, then checks locateAfter() and
 * locate(), which give the {row, column} where the next or previous page starts, or {-1, -1} past
 * either end.
 */
package com.jb.book.layout;

import static org.junit.Assert.assertArrayEquals;

import com.jb.book.config.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;

/** Pagination rules of PageLayout: a page holds what fits the page height and never spans chapters. */
@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    /**
     * Builds one chapter's row: block i covers characters i*10 to i*10+10 and is heights[i] tall.
     */
    private static List row(int chapter, float... heights) {
        List row = new LinkedList();
        for (int i = 0; i < heights.length; i++) {
            row.add(new LayoutBlock(chapter, 0, i * 10, i * 10 + 10, heights[i], null, null));
        }
        return row;
    }

    @Test
    public void pagesFitTheHeightAndEndAtTheChapter() {
        // The shared singletons are set directly. The 5-unit spacing is added between lines, not
        // before the first line.
        TextLayout.getInstance().pageHeight = 100;
        Settings2.lineSpacing = 5;
        PageLayout layout = new PageLayout(ReaderControl.getInstance());
        layout.rows.add(row(0, 30, 30, 30, 30, 30, 30, 30));
        layout.rows.add(row(1, 150, 30));
        // 30 + 35 + 35 = 100 fits, a fourth line would not
        assertArrayEquals(new int[] {0, 3}, layout.locateAfter(0, 0));
        assertArrayEquals(new int[] {0, 6}, layout.locateAfter(0, 3));
        // the last line of chapter 0 stays alone: the next page starts chapter 1
        assertArrayEquals(new int[] {1, 0}, layout.locateAfter(0, 6));
        // a block taller than the page still makes a page of its own
        assertArrayEquals(new int[] {1, 1}, layout.locateAfter(1, 0));
        assertArrayEquals(new int[] {-1, -1}, layout.locateAfter(1, 1));
        // going back from chapter 1 fills the last page of chapter 0 from its end
        assertArrayEquals(new int[] {0, 4}, layout.locate(1, 0));
        assertArrayEquals(new int[] {-1, -1}, layout.locate(0, 0));
    }
}
