/*
 * Tests resumable downloads against a local server: the first-run sample books, the theme
 * downloads of the settings page's grid, and DownloadTask.download once the server is gone.
 * External storage is reported as mounted before each test. Every test must assign server, because
 * tearDown stops it. book and tap find a shelf entry by name or id, and select and tapTheme drive
 * the theme grid and its pop-up menu.
 */
package com.jb.download;

import static org.junit.Assert.assertArrayEquals;
import static com.jb.test.StandInEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.page.PageState;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.StandInEnv;
import com.jb.test.TestEnv;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.MenuFixture;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.menu.themeSet.ThemeGridView;
import com.jb.ui.menu.themeSet.ThemeManager;
import com.jb.ui.menu.themeSet.ThemePopMenu;
import com.jb.ui.page.bookcase.Page_bookcase;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** The resumable downloads of sample books and themes, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		TestEnv.resetData();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Linear search of all stored books by name, which BookRecord.path holds; returns null when
	 * none matches.
	 */
	static BookRecord book(String name) {
		for (Object o : BookDatabase.getAllBooks()) {
			if (name.equals(((BookRecord) o).path)) {
				return (BookRecord) o;
			}
		}
		return null;
	}

	/** Taps the shelf item of this book id (the shelf grid shows its first page). */
	static void tap(int id) {
		// Only entries in the shelf's displayList can be tapped; refreshCurrentView is given the
		// entry's index.
		for (int i = 0; i < Page_bookcase.displayList.size(); i++) {
			Object item = Page_bookcase.displayList.get(i);
			if (item instanceof BookRecord && ((BookRecord) item).id == id) {
				GOBook.refreshCurrentView(i);
				return;
			}
		}
		throw new AssertionError("not on the shelf: " + id);
	}

	@Test
	public void firstRunSampleIsDownloadedOnATapAndOpens() throws Exception {
		File data = tmp.newFolder("server");
		server = StandInEnv.start(data);
		File card = tmp.newFolder("DownLoad");
		// Set before the launch so the samples are looked for, and saved, in this folder.
		Page_bookcase.downloadDir = card.getPath();
		// a copy already in the download folder is used as it is
		Files.copy(new File(data, "soft/gobook/Frankenstein.epub").toPath(), new File(card, "Frankenstein.epub").toPath());

		Robolectric.buildActivity(GOBook.class).setup();
		waitFor(() -> HistoryManager.getInstance().current() != null);
		// kind 0 marks the local Frankenstein copy and kind 1 the sample still to fetch, whose
		// localPath is its server URL until then.
		assertEquals(0, book("Frankenstein").kind);
		final BookRecord sample = book("Bleak_House");
		assertEquals(1, sample.kind);
		assertEquals("http://" + server.getAddress() + "/soft/gobook/Bleak_House.epub", sample.localPath);

		// The first tap downloads the sample: the record turns to kind 0 and its localPath to the
		// file in the download folder, byte for byte the server's copy.
		tap(sample.id);
		waitFor(() -> BookDatabase.findBookById(sample.id).kind == 0);
		File file = new File(card, "Bleak_House.epub");
		assertEquals(file.getPath(), BookDatabase.findBookById(sample.id).localPath);
		assertArrayEquals(Files.readAllBytes(new File(data, "soft/gobook/Bleak_House.epub").toPath()), Files.readAllBytes(file.toPath()));

		// A second tap opens the now local book in the reader, history type 6.
		tap(sample.id);
		waitFor(() -> HistoryManager.getInstance().current().getType() == 6);
		assertEquals("Bleak_House", ReaderControl.getInstance().getBookTitle());
	}

	/** The theme grid of the settings page: a download cancelled half-way, another downloaded and selected. */
	@Test
	public void themeDownloadIsCancelledAndADownloadedThemeIsSelected() throws Exception {
		MenuFixture.reset();
		File data = tmp.newFolder("server");
		server = StandInEnv.start(data);
		// theme 6 big enough to be still downloading when it is cancelled
		try (RandomAccessFile big = new RandomAccessFile(new File(data, "soft/gobook/GOBook_Backgroud/theme_0_6.zip"), "rw")) {
			// Extending the file to 32 << 20 bytes, 32 MiB, pads it with zeros.
			big.setLength(32 << 20);
		}
		// ThemeManager's instance is cleared by reflection so it builds new theme lists instead of
		// reusing those of an earlier test.
		Field themes = ThemeManager.class.getDeclaredField("instance");
		themes.setAccessible(true);
		themes.set(null, null);
		GOBook app = MenuFixture.openBook();
		SystemSetPage page = MenuFixture.openSettings(app);
		page.findViewById(R.id.systemset_readBtn).performClick();
		MenuFixture.idleUntil(() -> true);
		ThemeGridView grid = (ThemeGridView) page.findViewById(R.id.themeGridView);

		final PageState six = (PageState) ThemeManager.getInstance().dayThemes.get(6);
		tapTheme(app, grid, 6, R.id.theme_download_button);
		// Cancel is sent only once bytes have arrived, which a resumeOffset above zero shows.
		waitFor(() -> six.theme != null && six.theme.resumeOffset > 0);
		tapTheme(app, grid, 6, R.id.theme_cancel_button);
		// A fixed wait lets the cancelled download stop; after it theme 6 is back at pageNumber 2
		// and no partial zip is left in themeDir.
		Thread.sleep(1500);
		assertEquals(2, ((PageState) ThemeManager.getInstance().dayThemes.get(6)).pageNumber);
		assertTrue(!new File(ThemeGridView.themeDir, "theme_0_6.zip").exists());

		tapTheme(app, grid, 7, R.id.theme_download_button);
		// Theme 7 is small enough to finish; its pageNumber turns 1 once downloaded, and selecting
		// it sets Settings2.pageStep to 7.
		waitFor(() -> ((PageState) ThemeManager.getInstance().dayThemes.get(7)).pageNumber == 1);
		select(grid, 7);
		assertEquals(7, Settings2.pageStep);
		MenuFixture.restoreSettings();
	}

	static void select(ThemeGridView grid, int i) throws Exception {
		// setSelection brings item i into view; the child index is i minus the first visible
		// position because the grid has views only for the visible items.
		grid.setSelection(i);
		MenuFixture.idleUntil(() -> true);
		grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
	}

	/** A tap on a theme still to download opens its pop-up menu; then a tap on the menu's button. */
	static void tapTheme(GOBook app, ThemeGridView grid, int i, int button) throws Exception {
		select(grid, i);
		ThemePopMenu pop = ThemePopMenu.getInstance(app, ThemePopMenu.mode);
		// The touch lands 5 px inside the button's top-left corner.
		MenuFixture.touch(pop.popupWindow.getContentView().findViewById(button), 5, 5);
	}

	/** The server goes away after the first answer: download() gives up instead of waiting for ever. */
	@Test
	public void downloadEndsWhenTheServerGoesAway() throws Exception {
		File data = tmp.newFolder("server");
		server = StandInEnv.start(data);
		DownloadRequest request = new DownloadRequest("http://" + server.getAddress() + "/soft/gobook/Bleak_House.epub",
				tmp.newFolder("themes"), null, null, 0, 1);
		final DownloadTask task = new DownloadTask(request);
		// Stopped before download() runs, so the download meets an address that no longer answers.
		server.stop();
		// download runs in a FutureTask on a daemon thread so that a hang cannot keep the JVM
		// alive, and the 20-second get turns a hang into a TimeoutException failure.
		java.util.concurrent.FutureTask<Long> run = new java.util.concurrent.FutureTask<Long>(() -> task.download(new DownloadListener() {
			public void onProgress(int progress) {
			}

			public void onFinished(String fileName, String extension) {
			}

			public void onStopped(int resumeOffset) {
			}
		}));
		Thread t = new Thread(run);
		t.setDaemon(true);
		t.start();
		try {
			run.get(20, java.util.concurrent.TimeUnit.SECONDS);
			// Getting here means download returned normally, which fails the test; the expected
			// path is an ExecutionException whose cause says "file download fail".
			throw new AssertionError("downloaded from a stopped server");
		} catch (java.util.concurrent.ExecutionException e) {
			assertEquals("file download fail", e.getCause().getMessage());
		}
	}
}
