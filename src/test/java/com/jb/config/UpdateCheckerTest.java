/*
 * Runs the update checker against a local HTTP server whose files live in a temporary folder.
 * setUp resets the app data, starts the server, clears Settings2.bookTitle and launches GOBook.
 * That launch runs a quiet check which posts one usage log before any test begins. The tests then
 * run manual checks through checkUpdate, or quiet checks read back through the log bodies the
 * server recorded. The server is stopped after every test.
 */
package com.jb.config;

import static com.jb.test.StandInEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.test.StandInEnv;
import com.jb.test.TestEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The update check and the daily usage log, against the stand-in update/log server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private File data;
	private GOBook app;

	@Before
	public void setUp() throws Exception {
		TestEnv.resetData();
		data = tmp.newFolder();
		server = StandInEnv.start(data);
		// Emptied so that the launch below counts as the first check of the day and posts the log;
		// usageLogIsPostedOnceADay relies on exactly one body being there.
		Settings2.bookTitle = "";
		// GOBook checks quietly at every start; its version is the server's newest (1.4), so it
		// goes on to post the usage log
		app = Robolectric.buildActivity(GOBook.class).setup().get();
		waitFor(() -> server.getLogBodies().size() == 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The result of a manual check arrives later, so this polls until the latest dialog is a
	 * different object from the one shown before, then returns it.
	 */
	private AlertDialog checkUpdate() throws Exception {
		final AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		UpdateChecker.getInstance().checkUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void manualCheckOffersANewerVersionWithItsLink() throws Exception {
		// A 1.5 folder under soft/gobook on the server is what makes a version newer than the
		// app's 1.4; the file can be empty for the check.
		File apk = new File(data, "soft/gobook/1.5/GOBook.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		AlertDialog offer = checkUpdate();
		assertEquals("Version 1.5 is available.", shadowOf(offer).getMessage().toString().trim());
		// the link its OK (code 7) opens through AnnouncementUtil before the app exits
		assertEquals("http://" + server.getAddress() + "/soft/gobook/1.5/GOBook.apk", UpdateChecker.announcement);
	}

	@Test
	public void manualCheckSaysUpToDateOrReportsTheNetworkFailure() throws Exception {
		assertEquals(app.getString(R.string.version_uptodate), shadowOf(checkUpdate()).getMessage().toString());
		// With the server gone, the same call ends with the network-failure message instead of the
		// up-to-date one.
		server.stop();
		assertEquals(app.getString(R.string.net_failed), shadowOf(checkUpdate()).getMessage().toString());
	}

	@Test
	public void usageLogIsPostedOnceADay() throws Exception {
		// The recorded body is Base64 text; decoded, it begins with today's date and has fields
		// separated by "||", one of them android.
		String body = new String(Base64.getDecoder().decode(server.getLogBodies().get(0)), StandardCharsets.UTF_8);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(body, body.startsWith(today + "||") && body.contains("||android||"));
		// Settings2.bookTitle holds the date of the last posted log, which is how a second check
		// knows it already posted today.
		assertEquals(today, Settings2.bookTitle);

		// another quiet check the same day posts nothing
		UpdateChecker.getInstance().checkUpdateQuietly();
		// A fixed wait is used because success here means nothing arrives, so there is no
		// condition to poll for.
		Thread.sleep(1000);
		assertEquals(1, server.getLogBodies().size());
		// the next day it posts again
		Settings2.bookTitle = "2000-01-01";
		UpdateChecker.getInstance().checkUpdateQuietly();
		waitFor(() -> server.getLogBodies().size() == 2);
	}
}
