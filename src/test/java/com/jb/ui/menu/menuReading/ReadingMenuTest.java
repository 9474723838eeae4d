/*
 * Drives the reading menu end to end under Robolectric. A book is opened through MenuFixture and a
 * screenshot is taken. Then the font item is tapped and its slider is touched at its centre. The
 * result is checked four ways: the tip text, Settings2, the stored setting and a later screenshot.
 * The MenuFixture.Reset rule runs around the test.
 */
package com.jb.ui.menu.menuReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.MenuFixture;
import com.jb.ui.menu.menuReading.tipmenu.M_ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingMenuTest {

    @Rule
    public MenuFixture.Reset reset = new MenuFixture.Reset();

    /** Menu key, the font size item, then the slider dragged to the middle of its track: 10..60 gives 35. */
    @Test
    public void fontSliderReflowsTheOpenBookAndIsSaved() throws Exception {
        GOBook app = MenuFixture.openBook();
        Bitmap before = MenuFixture.shot(app);
        ReadingMenu menu = MenuFixture.openMenu(app);
        MenuFixture.tapItem(menu.layout.findViewById(R.id.bottom_menu), 1, 5);
        M_ProgressBar bar = (M_ProgressBar) menu.tipMenu.findViewById(R.id.progress);
        // A touch at half the bar's width and height lands on the middle of the 10..60 range, so
        // 10 + (60 - 10) / 2 = 35.
        MenuFixture.touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);

        assertEquals("35P", menu.tipView.getText().toString());
        assertEquals(35, Settings2.fontSize);
        assertEquals("35", MenuFixture.setting(1));
        // The page is laid out again after the touch, not within it. So the test polls until a new
        // screenshot differs from the one taken before the menu opened, and the assertion after
        // the wait fails if the page never changed.
        MenuFixture.idleUntil(() -> !MenuFixture.shot(app).sameAs(before));
        assertFalse("the page is laid out again in the new size", MenuFixture.shot(app).sameAs(before));
    }
}
