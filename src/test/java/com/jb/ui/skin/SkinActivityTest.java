/*
 * Exercises the skin page end to end. The test registers an extra package with Robolectric's
 * package manager, builds the GOBook activity and opens the skin page with message 51. It then
 * checks the grid, the choice, the setting saved on pause, and the intent fired by the more
 * button. tearDown puts SkinManager's static id, index and resources back to 0 and null, because
 * statics outlive the test.
 */
package com.jb.ui.skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.MenuFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    @Before
    public void setUp() {
        MenuFixture.reset();
    }

    @After
    public void tearDown() {
        SkinManager.currentSkinId = SkinManager.currentSkinIndex = 0;
        SkinManager.skinResources = null;
    }

    /** An installed skin package shows beside the built-in skin; the one chosen is kept; "more" opens the market. */
    @Test
    public void anInstalledSkinIsListedChosenAndSaved() throws Exception {
        // Only the package name, version and label are filled in. The test later expects choosing
        // this entry to set skin id 5.
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.jb.gobook.skin.apk5";
        skin.versionName = "1.0";
        skin.applicationInfo = new ApplicationInfo();
        skin.applicationInfo.packageName = skin.packageName;
        skin.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
        ActivityController<GOBook> controller = Robolectric.buildActivity(GOBook.class);
        // Created after buildActivity and before setup(), so the database object exists before
        // setup runs the activity's create, start and resume.
        new BookDatabase();
        GOBook app = controller.setup().get();

        GOBook.mainScreen.sendMessageId(51); // the main menu's skin item
        // Waits for the history type to become 16 rather than idling a fixed amount, since the
        // page appears only after queued work.
        MenuFixture.idleUntil(() -> MenuFixture.currentType() == 16);
        SkinSetPage grid = (SkinSetPage) GOBook.mainScreen.skinPage.findViewById(R.id.skinSetPage);
        // Two entries: the built-in skin and the installed package.
        assertEquals(2, grid.getCount());
        // Position 1 is the installed package, so currentSkinId must become 5.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(5, SkinManager.currentSkinId);
        MenuFixture.key(app, KeyEvent.KEYCODE_BACK);
        assertEquals(2, MenuFixture.currentType());
        // The setting is only checked after pause: setting 23 holds "5" once the activity has
        // paused.
        controller.pause();
        assertEquals("5", MenuFixture.setting(23));

        GOBook.mainScreen.sendMessageId(51);
        MenuFixture.idleUntil(() -> MenuFixture.currentType() == 16);
        // On the second visit the more button starts an activity, which the shadow app records
        // instead of launching.
        GOBook.mainScreen.skinPage.findViewById(R.id.moreSkin).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // A market search URI, aimed at the Play Store app by package name.
        assertEquals("market://search?q=GOBook", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }
}
