/*
 * Checks a server for a newer client version and sends a usage log, handling both replies through
 * the RequestCallback methods that HttpTask calls on its worker thread. checkUpdate (type 2) and
 * checkUpdateQuietly (type 0) queue the same GET; onResponse splits the reply into mode, message,
 * announcement, download URL, book id and extra text, and the mode picks which tip dialog appears.
 * A quiet check that needs no dialog falls through to reportUsage, which POSTs a log record as
 * type 1 at most once per date.
 */
package com.jb.config;

import android.content.Context;
import android.os.Build;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.util2.FileUtil;
import com.jb.util2.TextEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class UpdateChecker implements RequestCallback {
	private static UpdateChecker self;
	
	private RequestQueue requestQueue;
	
	/**
	 * Kept across checks and starting as IGNORE (3); a reply whose mode cannot be parsed leaves
	 * the previous value in place.
	 */
	private static int mode = 3;
	
	private static String message = null;
	
	public static String announcement = null;
	
	private static String downloadUrl = null;
	
	private static String bookId = null;
	
	private static String extraText = null;
	
	private UpdateChecker() {
		requestQueue = new RequestQueue();
	}
	
	public static UpdateChecker getInstance() {
		if (self == null) {
			self = new UpdateChecker();
		}
		return self;
	}
	
	/**
	 * Appends each line with a trailing space, so line breaks in the body become spaces; the
	 * stream is closed even when reading fails.
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
				
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + " ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	private void sendRequest(String url, byte type, byte[] body) {
		Request request = new Request(url, type, body, this);
		requestQueue.enqueue(request);
	}
	
	private void reportUsage() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		// Keeps only the first 10 characters, the yyyy-MM-dd part; a log is sent only when this
		// differs from the date stored in Settings2.bookTitle.
		String timeStamp = sDateFormat.format(new Date(System.currentTimeMillis())).substring(0, 10);
		
		if (GOBook.instance != null) {
			String channel = GOBook.instance.getString(R.string.channelID);
			// The stored date is updated before the request is sent; onError for type 1 clears it,
			// so a failed log is retried on the next report.
			if (timeStamp != null && !timeStamp.equals(Settings2.bookTitle)) {
				Settings2.pageCode = FileUtil.getProductId();
				Settings2.bookTitle = timeStamp;
				if (Settings2.searchText == null
						|| Settings2.searchText.equals("")) {
					Settings2.searchText = FileUtil
							.getClientId(GOBook.instance);
				}
				String logUrl = "http://" + Settings2.updateServer + "/mobileAdv/log_new";
				// Builds ten fields joined by "||": date, client id, empty, "android", OS release,
				// device model, channel, "217", version name, empty.
				StringBuffer sbuf = new StringBuffer();
				sbuf.append(Settings2.bookTitle);
				sbuf.append("||");
				sbuf.append(Settings2.searchText);
				sbuf.append("||");
				sbuf.append("");
				sbuf.append("||");
				sbuf.append("android");
				sbuf.append("||");
				sbuf.append(Build.VERSION.RELEASE);
				sbuf.append("||");
				sbuf.append(Build.MODEL);
				sbuf.append("||");
				sbuf.append(channel);
				sbuf.append("||");
				sbuf.append("217");
				sbuf.append("||");
				sbuf.append(Settings2.versionName);
				sbuf.append("||");
				sbuf.append("");

				String logContentStr = TextEncoder.encode(sbuf.toString(), "");

				Request request = new Request(logUrl, (byte) 1, logContentStr.getBytes(), this);
				requestQueue.enqueue(request);
			}
		}
	}
	
	private static final int FORCED_UPDATE = 1;
	
	private static final int TIPS = 2;
	
	private static final int IGNORE = 3;
	
	private static final int SITE_DISABLED = 5;
	
	private static final int FORCED = 6;
	
	private static final int NEW_VERSION = 7;
	
	@Override
	public final void onResponse(HttpTask httpTask) {
		if (httpTask.request.type ==  0 || httpTask.request.type == 2) {
			try {
				// replaceAll turns each two-character sequence backslash-n into a real newline.
				String response = readStream(httpTask.inputStream).replaceAll("\\\\n", "\n");
	
				// Expected layout is mode|||message|||announcement|||url|||bookId|||extra; for
				// "2|||Hi|||A|||U|||B|||X" the separators sit at 1, 6, 10, 14 and 18, giving
				// message "Hi", bookId "B" and extraText "X".
				int i_1 = response.indexOf("|||", 0);
				int i_2 = i_1 + 3;
	
				int i_3 = response.indexOf("|||", i_2);
				int i_4 = i_3 + 3;
	
				int i_5 = response.indexOf("|||", i_4);
				int i_6 = i_5 + 3;
	
				int i_7 = response.indexOf("|||", i_6);
				int i_8 = i_7 + 3;
	
				int i_9 = response.indexOf("|||", i_8);
				int i_10 = i_9 + 3;

				if (i_2 != -1 && i_2 > 0) {
					// Only the first character is parsed, so the mode must be a single digit; a
					// non-digit throws NumberFormatException, which skips the field parsing below
					// and leaves the earlier values.
					mode = Integer.parseInt(response.substring(0, 1));
				}
				// With fewer than five separators a substring call throws
				// StringIndexOutOfBoundsException, which is not caught here and reaches HttpTask,
				// which then calls onError.
				message = response.substring(i_2, i_3);
				announcement = response.substring(i_4, i_5);
				downloadUrl = response.substring(i_6, i_7);
				bookId = response.substring(i_8, i_9);
				extraText = response.substring(i_10);
	
				// The message is cut at its first "@@@" unless that marker is at the very start;
				// for example "Update@@@x" becomes "Update".
				if (message.indexOf("@@@") > 0) {
					if (message.indexOf("@@@") > 0) {
						message = message
								.substring(0, message.indexOf("@@@"));
					} else {
						message = message.substring(0);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		
			Context context = GOBook.getInstance();
			// With no GOBook instance nothing is shown and no usage is reported.
			if (context == null) {
				return;
			}
			switch (mode) {
			// 不用提醒更新
			case IGNORE:
				if (httpTask.request.type ==  0) {
					// 上报用户
					getInstance().reportUsage();
				} else if (httpTask.request.type ==  2) {
					GOBook.mainScreen.showTipDialog(
							context.getString(R.string.version_uptodate),
							context.getString(R.string.enter),
							context.getString(R.string.cancel),
							-1,
							-1);
				}
				break;
			case SITE_DISABLED:
				GOBook.mainScreen.showTipDialog(
						message,
						context.getString(R.string.enter),
						"",
						-1,
						-1);
				break;
			// 展示信息
			case TIPS:
				if (httpTask.request.type ==  0) {
					// bookId is remembered in Settings2.bookAuthor, so a quiet check shows a given
					// tip once and afterwards only reports usage; an explicit check always shows
					// it.
					if (Settings2.bookAuthor.equals(bookId)) {
						getInstance().reportUsage();
					} else {
						Settings2.bookAuthor = bookId;
						GOBook.mainScreen.showTipDialog(
								message,
								context.getString(R.string.enter),
								context.getString(R.string.cancel),
								NEW_VERSION,
								-1);
					}
				} else if (httpTask.request.type ==  2) {
					GOBook.mainScreen.showTipDialog(
							message,
							context.getString(R.string.enter),
							context.getString(R.string.cancel),
							NEW_VERSION,
							-1);
				}
				break;
			case FORCED_UPDATE:
				// The quiet path also stores bookId; both paths set Settings2.fullScreen and offer
				// an exit button instead of cancel.
				if (httpTask.request.type ==  0) {
					Settings2.bookAuthor = bookId;
					Settings2.fullScreen = true;
					GOBook.mainScreen.showTipDialog(
							message,
							context.getString(R.string.enter),
							context.getString(R.string.menu_exit),
							FORCED,
							IGNORE);
				} else if (httpTask.request.type ==  2) {
					Settings2.fullScreen = true;
					GOBook.mainScreen.showTipDialog(
							message,
							context.getString(R.string.enter),
							context.getString(R.string.menu_exit),
							FORCED,
							IGNORE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Both check methods build the same URL, and RequestQueue drops a request whose URL is still
	 * pending, so the second is discarded if both are queued before the first starts.
	 */
	public final void checkUpdate() {
		Settings2.pageCode = FileUtil.getProductId();
		String updateUrl = "http://" + Settings2.updateServer + "/book30/dxinterface/valver.jsp?proID="
				+ Settings2.pageCode + "&version=" + "1.4";
		sendRequest(updateUrl, (byte) 2, null);
	}
	
	public final void checkUpdateQuietly() {
		Settings2.pageCode = FileUtil.getProductId();
		String updateUrl = "http://" + Settings2.updateServer + "/book30/dxinterface/valver.jsp?proID="
				+ Settings2.pageCode + "&version=" + "1.4";
		sendRequest(updateUrl, (byte) 0, null);
	}

	@Override
	public final void onError(HttpTask httpTask) {
		// A failed quiet check still reports usage, a failed log clears the stored date so it is
		// retried, and a failed explicit check shows a network error tip.
		if (httpTask.request.type ==  0) {
			getInstance().reportUsage();
		} else if (httpTask.request.type ==  1) {
			Settings2.bookTitle = "";
		} else if (httpTask.request.type ==  2) {
			Context context = GOBook.getInstance();
			if (context == null) {
				return;
			}
			GOBook.mainScreen.showTipDialog(
					context.getString(R.string.net_failed),
					context.getString(R.string.enter),
					"",
					-1,
					-1);
		}
	}
}
