/*
 * Tests the theme grid on the theme tab of the settings page in three ways: choosing a day theme,
 * downloading a theme from a local server, and drawing download progress on a cell. openThemes
 * reaches the grid through MenuFixture.openSettings and the read button. The download tests clear
 * ThemeManager's private static instance by reflection so the themes are listed again, and they
 * stop the server in finally. barWidth measures progress by counting the pixels of the bar's
 * colour in a rendered copy of the cell's progress view.
 */
package com.jb.ui.menu.themeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.book.page.PageState;
import com.jb.download.DownloadRequest;
import com.jb.download.DownloadTask;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.StandInEnv;
import com.jb.ui.menu.MenuFixture;
import com.jb.ui.menu.systemSet.SystemSetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeGridViewTest {
    /**
     * Gives each download test an empty folder for the server's files; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    @Rule
    public MenuFixture.Reset reset = new MenuFixture.Reset();

    /** Reading menu, its settings item, then the theme tab of the settings page. */
    static ThemeGridView openThemes(GOBook app) throws Exception {
        SystemSetPage page = MenuFixture.openSettings(app);
        page.findViewById(R.id.systemset_readBtn).performClick();
        MenuFixture.idleUntil(() -> true);
        return (ThemeGridView) page.findViewById(R.id.themeGridView);
    }

    /** Day theme 3 of theme.xml has the page colour #F6E3C6. */
    @Test
    public void selectedDayThemeRecoloursTheReaderAndIsSaved() throws Exception {
        GOBook app = MenuFixture.openBook();
        Bitmap before = MenuFixture.shot(app);
        ThemeGridView grid = openThemes(app);
        // five day themes from the asset and three to download
        assertEquals(8, grid.getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        MenuFixture.key(app, KeyEvent.KEYCODE_BACK);
        // Both conditions are waited for, because the recolouring can land after the history type
        // has already changed back to 6.
        MenuFixture.idleUntil(() -> MenuFixture.currentType() == 6 && !MenuFixture.shot(app).sameAs(before));

        assertEquals(6, MenuFixture.currentType());
        // The pixel at x 5, y 100 of the reader screenshot must carry the page colour of theme 3.
        assertEquals(0xFFF6E3C6, MenuFixture.shot(app).getPixel(5, 100));
        // Settings2.pageStep holds the chosen theme index, and setting 18 stores that index as the
        // string 3.
        assertEquals(3, Settings2.pageStep);
        assertEquals("3", MenuFixture.setting(18));
    }

    /** Day theme 5 is offered for download; its zip comes from the stand-in server and replaces the placeholder. */
    @Test
    public void aThemeIsDownloadedFromTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = StandInEnv.start(serverFolder.getRoot());
        try {
            // the themes are listed again, as in a new process, with the stand-in's address
            Field themes = ThemeManager.class.getDeclaredField("instance");
            // The field is private, so it is made accessible before being set to null. A list kept
            // from an earlier test would not carry this server's address.
            themes.setAccessible(true);
            themes.set(null, null);
            GOBook app = MenuFixture.openBook();
            ThemeGridView grid = openThemes(app);
            // Entry 5 starts with pageNumber 2 while it is only offered; the wait below ends when
            // the download turns it to 1.
            assertEquals(2, ((PageState) ThemeManager.getInstance().dayThemes.get(5)).pageNumber);
            grid.performItemClick(grid.getChildAt(5), 5, 5);
            ThemePopMenu pop = ThemePopMenu.getInstance(app, ThemePopMenu.MODE_DOWNLOAD_THEME);
            // The cell click must already have opened the download popup.
            assertTrue(pop.popupWindow.isShowing());
            // Touches the download button at (5, 5), inside its own bounds.
            MenuFixture.touch(pop.popupWindow.getContentView().findViewById(R.id.theme_download_button), 5, 5);
            // The download runs in the background, so the test polls the entry rather than
            // asserting at once.
            MenuFixture.idleUntil(() -> ((PageState) ThemeManager.getInstance().dayThemes.get(5)).pageNumber == 1);

            PageState theme = (PageState) ThemeManager.getInstance().dayThemes.get(5);
            assertEquals(1, theme.pageNumber);
            // After the download, the line colour comes from the fetched theme, and the zip is
            // kept in themeDir as theme_0_5.zip.
            assertEquals(0xFFF4ECD8, theme.lineColor);
            assertTrue(new File(ThemeGridView.themeDir, "theme_0_5.zip").isFile());
        } finally {
            server.stop();
        }
    }

    /** Bytes reported by a running theme download fill a bar on the theme's cell, against the file's length. */
    @Test
    public void aRunningDownloadShowsGrowingProgressOnItsCell() throws Exception {
        StandInServer server = StandInEnv.start(serverFolder.getRoot());
        try {
            Field themes = ThemeManager.class.getDeclaredField("instance");
            themes.setAccessible(true);
            themes.set(null, null);
            ThemeGridView grid = openThemes(MenuFixture.openBook());
            PageState theme = (PageState) ThemeManager.getInstance().dayThemes.get(5);
            File dir = new File(ThemeGridView.themeDir);
            // The task is built directly from the entry's author field, so the callback below can
            // be fed byte counts by hand.
            theme.theme = new DownloadTask(new DownloadRequest(theme.author, dir, null, ThemeGridView.themeDir, 0, 1));
            // The full length is the value that the reported byte counts are measured against:
            // first a quarter of it, then three quarters.
            int length = theme.theme.getContentLength();
            ThemeDownloadCallback callback = new ThemeDownloadCallback(new ThemeDownloadTask(grid, theme, dir), theme);
            // Before any report, the bar has no pixels of its colour.
            assertEquals(0, barWidth(grid.getChildAt(5)));
            callback.onProgress(length / 4);
            MenuFixture.idleUntil(() -> true);
            int quarter = barWidth(grid.getChildAt(5));
            callback.onProgress(length * 3 / 4);
            MenuFixture.idleUntil(() -> true);
            int threeQuarters = barWidth(grid.getChildAt(5));
            // Growth only has to exceed double, not be exactly triple, so rounding of the bar
            // width cannot fail the test. For example, a 100-pixel bar gives 25 and then 75.
            assertTrue(quarter + " " + threeQuarters, quarter > 0 && threeQuarters > 2 * quarter);
        } finally {
            server.stop();
        }
    }

    /** Pixels of the progress bar's colour on the top row of the cell's progress view. */
    private static int barWidth(View cell) {
        View bar = cell.findViewById(R.id.theme_pro);
        // The progress view is drawn into its own ARGB_8888 bitmap so exact pixel values can be
        // read. Only row 0 is scanned.
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            // Only exact matches count, so blended edge pixels are not included.
            n += shot.getPixel(x, 0) == 0xFF2E8B57 ? 1 : 0;
        }
        return n;
    }
}
