package com.jb.ui.page.searchbook;

import static org.junit.Assert.assertEquals;

import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.GOBook;
import com.jb.ui.page.bookManager.BookListView;
import com.jb.ui.page.bookcase.ShelfFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Page_SearchTest {

    @Before
    public void setUp() {
        ShelfFixture.resetLibrary();
    }

    private static List<String> listed() {
        List<String> names = new ArrayList<String>();
        for (ListItem item : BookListView.books) {
            if (item.type == 0) {
                names.add(((BookRecord) item).path);
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void typingFiltersTheLocalBooksByTitle() {
        ShelfFixture.start("Alpha", "Beta", "Alfa");
        // message 36 builds the search page
        GOBook.mainScreen.sendMessageId(36);
        ShelfFixture.idle();
        Page_Search page = GOBook.mainScreen.searchPage;
        assertEquals(Arrays.asList("Alfa", "Alpha", "Beta"), listed());

        page.input.setText("Al");
        assertEquals(Arrays.asList("Alfa", "Alpha"), listed());
        assertEquals(2, page.bookList.getAdapter().getCount());

        page.input.setText("");
        assertEquals(3, listed().size());
    }
}
