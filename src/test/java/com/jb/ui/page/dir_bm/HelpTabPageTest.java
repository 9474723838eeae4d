/*
 * Drives the help page from the main screen under Robolectric. The test sends the help message,
 * idles, and takes the page from the history manager's current entry. It then checks which section
 * is visible and how many rows each section built, clicking the left and right buttons in turn.
 * setUp resets the shelf fixture's library first, so state from an earlier test can't change the
 * counts.
 */
package com.jb.ui.page.dir_bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.ShelfFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTabPageTest {

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
    }

    @Test
    public void helpOpensOnQuestionsAndItsButtonsSwitchSections() {
        ShelfFixture.start();
        // the main menu's help entry sends message 49
        GOBook.mainScreen.sendMessageId(49);
        // The message only queues the page build, so the looper must run before the history entry
        // holds the help page.
        ShelfFixture.idle();
        HelpTabPage help = (HelpTabPage) HistoryManager.getInstance().current().view;
        assertEquals(8, HistoryManager.getInstance().current().getType());
        // The questions section is the one shown on entry, before any button is pressed.
        assertEquals(View.VISIBLE, help.findViewById(R.id.qaPage).getVisibility());
        // one block per "Q:" of the string
        assertEquals(3, ((LinearLayout) help.findViewById(R.id.content)).getChildCount());

        // The left button swaps the questions section for the description section, hiding qaPage.
        help.findViewById(R.id.leftBtn).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.descriptionPage).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.qaPage).getVisibility());
        // one row per line of the feature list
        assertEquals(5, ((LinearLayout) help.findViewById(R.id.featuresContent)).getChildCount());

        // The right button shows the about section, whose logo image must have a drawable set.
        help.findViewById(R.id.rightBtn).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.aboutPage).getVisibility());
        assertNotNull(((ImageView) help.findViewById(R.id.logo)).getDrawable());
    }
}
