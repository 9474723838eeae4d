/*
 * Drives the Bookstore activity end to end under Robolectric against a local catalogue server that
 * StandInEnv.start serves from a temporary data folder. It covers store-list sync, feed browsing,
 * the details page, downloading onto the shelf, reading in GOBook, and the download manager's
 * stop, resume and delete. Other tests run DownloadThread against a plain HttpServer and
 * FeedParser on an inline feed, and check that a missing cover raises no toast. Loading happens
 * off the test thread, so every step waits with waitFor on a visible view or a database row found
 * by find.
 */
package com.jb.bookstore;

import static com.jb.test.StandInEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jb.bookstore.download.DownloadActivity;
import com.jb.bookstore.download.DownloadDb;
import com.jb.bookstore.download.DownloadManager;
import com.jb.bookstore.download.DownloadService;
import com.jb.bookstore.ui.IntroductionPage;
import com.jb.bookstore.ui.TypeListView;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.book.layout.ReaderControl;
import com.jb.ui.history.HistoryManager;
import com.jb.test.StandInEnv;
import com.jb.test.TestEnv;
import com.jb.bookstore.cache.PageNavigator;
import com.jb.bookstore.download.DownloadThread;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Feed;
import com.jb.bookstore.parser.FeedListener;
import com.jb.bookstore.parser.FeedParser;
import com.jb.bookstore.ui.ViewFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private File data;
	private ActivityController<Bookstore> store;
	private ActivityController<GOBook> gobook;

	@Before
	public void setUp() throws Exception {
		TestEnv.resetData();
		// Downloads are written under external storage, so it is reported as mounted for every
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = tmp.newFolder();
		// The server serves from data; a test can add a file under data/books before browsing.
		server = StandInEnv.start(data);
		// a new process: no download database objects left from an earlier test (resetData drops BookDatabase)
		for (Class<?> c : new Class<?>[] {DownloadDb.class, DownloadManager.class}) {
			// Reflection clears a static field named exactly "instance"; if either class renames
			// it, setUp fails with NoSuchFieldException.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// setup() takes GOBook through create, start and resume before its requested service is
		// created.
		gobook = Robolectric.buildActivity(GOBook.class).setup();
		// the system starts the download service GOBook asks for
		Robolectric.buildService(DownloadService.class, shadowOf(gobook.get()).getNextStartedService()).create();
	}

	@After
	public void tearDown() {
		// Only tests that open the bookstore set store; the others leave it null.
		if (store != null) {
			store.pause().stop().destroy();
		}
		server.stop();
	}

	/**
	 * Depth-first search that returns the first visible view of the type in child order, or null;
	 * a hidden match is skipped, but its children are still searched.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static String rowText(ListView list, int i) {
		// The row is built fresh with no view to reuse, and its first visible TextView is read.
		View row = list.getAdapter().getView(i, null, list);
		return String.valueOf(find(row, android.widget.TextView.class).getText());
	}

	/** Opens the bookstore and waits for the store list synced from the stand-in's store-list server. */
	private ListView openStoreList() throws Exception {
		store = Robolectric.buildActivity(Bookstore.class, new Intent().putExtra("pagetag", "bookstore")).setup();
		final ListView list = find(Bookstore.getSourceFrame(), ListView.class);
		// A non-empty adapter alone is not enough; the first row must also read the catalogue
		// title the server supplies.
		waitFor(() -> list.getAdapter().getCount() > 0 && "Stand-in catalogue".equals(rowText(list, 0)));
		return list;
	}

	/** Clicks row i of the list on screen and waits for the next list (a feed page) to show. */
	static ListView open(final ListView list, int i) throws Exception {
		list.performItemClick(null, i, i);
		// The new list must differ from the clicked one, so a list still on screen is not taken
		// for the next page.
		waitFor(() -> find(Bookstore.getSourceFrame(), TypeListView.class) != null
				&& find(Bookstore.getSourceFrame(), TypeListView.class) != list);
		return find(Bookstore.getSourceFrame(), TypeListView.class);
	}

	@Test
	public void storeListIsSyncedAndShown() throws Exception {
		ListView list = openStoreList();
		assertTrue(BookDatabase.getBookstores().size() > 0);
	}

	@Test
	public void storeFeedListsItsBooks() throws Exception {
		ListView catalogue = open(openStoreList(), 0);
		assertEquals("All books", rowText(catalogue, 0));
		ListView books = open(catalogue, 0);
		assertEquals("A Stand-in Book", rowText(books, 0));
	}

	@Test
	public void detailsDownloadPutsTheBookOnTheShelf() throws Exception {
		ListView books = open(open(openStoreList(), 0), 0);
		books.performItemClick(null, 0, 0);
		waitFor(() -> find(Bookstore.getSourceFrame(), IntroductionPage.class) != null);
		Button download = (Button) find(Bookstore.getSourceFrame(), IntroductionPage.class).findViewById(R.id.download);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		// Saved under GOBook/bookstore with the entry title as the name, while the server's file
		// has underscores.
		final File file = new File(Environment.getExternalStorageDirectory(), "GOBook/bookstore/A Stand-in Book.epub");
		// The shelf entry shows the download finished; the equal lengths show the whole file
		// arrived.
		waitFor(() -> BookDatabase.findBookByPath(file.getPath()) != null);
		assertEquals(new File(data, "books/A_Stand-in_Book.epub").length(), file.length());
		// the details page closed when the download started; opened again, its button reads the file in GOBook
		books.performItemClick(null, 0, 0);
		waitFor(() -> find(Bookstore.getSourceFrame(), IntroductionPage.class) != null);
		Button read = (Button) find(Bookstore.getSourceFrame(), IntroductionPage.class).findViewById(R.id.download);
		assertEquals("Read", read.getText().toString());
		read.performClick();
		// Read sends a VIEW intent for the saved file and finishes the bookstore.
		Intent view = shadowOf(store.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		assertTrue(store.get().isFinishing());
		// GOBook comes back to the front and opens the book
		gobook.pause().resume();
		// Waits until the history's current entry reports type 6 before reading the title.
		waitFor(() -> HistoryManager.getInstance().current().getType() == 6);
		assertEquals("A Stand-in Book", ReaderControl.getInstance().getBookTitle());
		// Closing the book keeps reader state out of later tests.
		ReaderControl.getInstance().closeBook();
	}

	@Test
	public void downloadManagerStopsContinuesAndDeletes() throws Exception {
		// a book big enough to be still downloading when it is stopped
		try (RandomAccessFile big = new RandomAccessFile(new File(data, "books/Big_Book.epub"), "rw")) {
			// 16 << 20 is 16 MiB of zeros, large enough that the download is still running when it
			// is stopped.
			big.setLength(16 << 20);
		}
		ListView books = open(open(openStoreList(), 0), 0);
		books.performItemClick(null, 1, 1);
		waitFor(() -> find(Bookstore.getSourceFrame(), IntroductionPage.class) != null);
		find(Bookstore.getSourceFrame(), IntroductionPage.class).findViewById(R.id.download).performClick();
		// DownloadManager tracks tasks by this URL.
		final String url = "http://" + server.getAddress() + "/books/Big_Book.epub";
		final File file = new File(Environment.getExternalStorageDirectory(), "GOBook/bookstore/Big Book.epub");

		// Waiting for some bytes ensures the task is in progress before the manager opens.
		waitFor(() -> DownloadManager.getInstance().getDownloadedSize(url) > 0);
		store.get().findViewById(R.id.dlMagBt).performClick();
		DownloadActivity manager = find(store.get().findViewById(R.id.dlMagFrame), DownloadActivity.class);
		ListView downloading = (ListView) manager.findViewById(R.id.loading_list);
		assertEquals(1, downloading.getCount());
		// Clicking the running row stops it, giving state 1 with only part of the file written.
		downloading.performItemClick(null, 0, 0);
		assertEquals(1, DownloadManager.getInstance().getTaskState(url));
		assertTrue(file.length() < 16 << 20);

		// A second click on the same row restarts the task; state 2 plus a shelf entry means it
		// completed.
		downloading.performItemClick(null, 0, 0);
		// resumed where it stopped, done and on the shelf
		waitFor(() -> DownloadManager.getInstance().getTaskState(url) == 2 && BookDatabase.findBookByPath(file.getPath()) != null);
		assertEquals(16 << 20, file.length());

		// dlNoBtn is clicked before the loaded_list is read.
		manager.findViewById(R.id.dlNoBtn).performClick();
		final ListView downloaded = (ListView) manager.findViewById(R.id.loaded_list);
		View row = downloaded.getAdapter().getView(0, null, downloaded);
		row.findViewById(R.id.delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.checkBox)).setChecked(true);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> downloaded.getAdapter().getCount() == 0);
		assertEquals(-1, DownloadManager.getInstance().getTaskState(url));
		assertEquals(null, BookDatabase.findBookByPath(file.getPath()));
	}

	/** A stored resumable task whose server now answers the Range request with 200 and the whole file. */
	@Test
	public void resumeAnsweredWithTheWholeFileStartsOver() throws Exception {
		final byte[] book = new byte[100000];
		// A fixed seed makes the 100000 bytes the same on every run.
		new java.util.Random(1).nextBytes(book);
		// Port 0 lets the system pick a free port, and the URL is built from the port actually
		// bound.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler ignores any Range header and always answers 200 with the whole body.
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, book.length);
			ex.getResponseBody().write(book);
			ex.close();
		});
		plain.start();
		try {
			String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/Plain.epub";
			File dir = tmp.newFolder();
			File file = new File(dir, "Plain.epub");
			// paused half-way after an earlier 206
			Files.write(file.toPath(), Arrays.copyOf(book, 50000));
			DownloadDb db = DownloadDb.getInstance();
			db.insertTask(url, file.getPath());
			// Marking the task resumable makes the thread continue from byte 50000.
			db.updateResumable(url, true);
			DownloadThread thread = new DownloadThread(url, new ArrayList(), 50000, book.length, db, dir.getPath() + File.separator, "Plain.epub");
			// run() is called on the test thread, so the download has ended when it returns.
			thread.run();
			assertEquals(2, thread.getStatus());
			// The file must equal the book exactly, not 50000 old bytes plus 100000 new ones, so
			// the thread rewrote the file from the start.
			assertArrayEquals(book, Files.readAllBytes(file.toPath()));
		} finally {
			plain.stop(0);
		}
	}

	/** An OPDS entry with a full-size cover link but no thumbnail link. */
	@Test
	public void detailsOfABookWithOnlyAFullSizeCoverOpen() throws Exception {
		openStoreList();
		// A connected Wi-Fi network is reported to the store activity before the details view is
		// built.
		shadowOf((ConnectivityManager) store.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A one-element array lets the anonymous listener hand its result out; feed[0] is read
		// right after the constructor, so FeedParser must call onResult before it returns.
		final Object[] feed = new Object[1];
		String page = "http://" + server.getAddress() + "/opds/books.atom";
		new FeedParser(new ByteArrayInputStream(("<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>f</id><title>Books</title>"
				+ "<entry><id>b</id><title>Cover Only</title>"
				+ "<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"/covers/c.png\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/books/c.epub\"/>"
				+ "</entry></feed>").getBytes(StandardCharsets.UTF_8)), new FeedListener() {
			public void onResult(Object o) {
				feed[0] = o;
			}

			public void onFailure(byte code) {
			}
		}, page);
		Entry entry = (Entry) ((Feed) feed[0]).entries.get(0);
		// Built from an entry whose only image link is the full-size one, the details view must
		// still be an IntroductionPage.
		View details = ViewFactory.createView(entry, PageNavigator.getInstance().getCurrentPage());
		assertTrue(details instanceof IntroductionPage);
	}

	/** A cover the server no longer has (404) is not reported as a page that cannot be opened. */
	@Test
	public void aMissingCoverShowsNoError() throws Exception {
		ListView books = open(open(openStoreList(), 0), 0);
		ShadowToast.reset();
		PageNavigator.getInstance().getCurrentPage().openRequest("http://" + server.getAddress() + "/books/none.png", "", (byte) 2);
		// Fifty rounds of idling the main looper and sleeping, about a second, let the background
		// request fail and post whatever it posts.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
