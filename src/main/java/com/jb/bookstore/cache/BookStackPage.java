/*
 * Bookshelf page. load builds a list view with an add-bookstore button, shows it, and then asks
 * the store server for the shelf's bookstore list as a background task. The reply comes back
 * through BasePage.onTaskSuccess into parseBody. parseBody turns the JSON into Bookmark objects
 * and hands them to the views on the UI thread via BookStackUpdateTask. The static helpers build
 * that request: appendParam and replaceParam set a query parameter, and encodeUrl percent-encodes
 * the device-info string.
 */
package com.jb.bookstore.cache;

import android.graphics.Color;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.book.config.Settings2;
import com.jb.bookstore.Bookstore;
import com.jb.bookstore.ui.BookstoreAdapter;
import com.jb.bookstore.ui.BookstoreListView;
import com.jb.bookstore.ui.ExpRelativeLayout;
import com.jb.data.Bookmark;
import com.jb.gobook.R;
import com.jb.bookstore.util.StreamUtils;
import com.jb.net.NetTaskManager;
import com.jb.net.Task;
import com.jb.net.request.NetworkTask;
import com.jb.ui.skin.SkinManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookStackPage extends BasePage {
	public BookStackPage(Task requestParams) {
		super(requestParams);
		views = new ArrayList(2);
	}

	/**
	 * 按指定编码对字符串进行URL编码
	 */
	private static String encodeUrl(String srcURL, String encoding) {
		// Encodes one character at a time. ASCII letters and digits are copied. A character that
		// encodes to several bytes gets one uppercase %XX per byte. Other single-byte characters
		// get % plus lowercase hex, e.g. '#' gives %23.
		StringBuffer resultURL = new StringBuffer();
		for (int i = 0; i < srcURL.length(); i++) {
			char currChar = srcURL.charAt(i);
			byte[] bs = null;
			try {
				bs = String.valueOf(currChar).getBytes(encoding);
			} catch (Exception e) {
			}
			if (currChar >= '0' && currChar <= '9' || currChar >= 'a'
					&& currChar <= 'z' || currChar >= 'A' && currChar <= 'Z') {
				resultURL.append(currChar);
			} else if ("".indexOf(currChar) >= 0) {
				resultURL.append(currChar);
			} else if (bs.length > 1) {
				for (int j = 0; j < bs.length; j++) {
					resultURL.append("%");
					// toHexString of a negative byte gives eight hex digits, so substring(6) keeps
					// the last two. For example, UTF-8 byte 0xC3 (-61) gives ffffffc3 and then C3.
					resultURL.append(Integer.toHexString(bs[j]).substring(6)
							.toUpperCase());
				}
			} else {
				resultURL.append("%" + Integer.toHexString(bs[0]));
			}
		}
		return resultURL.toString();
	}

	private static synchronized String appendParam(String source, String key,
			Object value) {

		// An empty result from replaceParam means nothing was replaced, so key=value is appended
		// after '&'. Example: a?funid=1 with lang and zh_CN gives a?funid=1&lang=zh_CN.
		String nSource = replaceParam(source, key, value);
		if (nSource.equals("")) {
			StringBuffer sources = new StringBuffer();
			sources.append(source).append('&').append(key).append('=')
					.append(value);
			nSource = sources.toString();
		}
		return nSource;

	}

	private static synchronized String replaceParam(String source, String key,
			Object value) {
		// Without a '?' there is no query string, and the empty result tells appendParam nothing
		// was replaced.
		int flag = source.indexOf('?');
		if (flag == -1)
			return "";
		// Turning '?' into '&' lets the first parameter be found by the same &key= search as the
		// rest. The first '&' is turned back into '?' before returning.
		source = source.replace('?', '&');

		StringBuffer tempKey_StartStr = new StringBuffer();
		tempKey_StartStr.append('&').append(key).append('=');

		int start = source.indexOf(tempKey_StartStr.toString());
		String nSource = "";
		tempKey_StartStr.delete(0, tempKey_StartStr.length());
		if (start != -1) {
			tempKey_StartStr.append(source);
			// The old value ends at the next '&', or at the end for the last parameter; +2 skips
			// the '&' and '=' around the key. Example: a?lang=en&x=1 with zh_CN becomes
			// a?lang=zh_CN&x=1.
			int a = source.indexOf('&', start + 1);
			if (a == -1) {
				tempKey_StartStr.replace(key.toString().length() + start + 2,
						tempKey_StartStr.length(), value.toString());
			} else {
				tempKey_StartStr.replace(start + key.toString().length() + 2,
						a, value.toString());
			}
			a = tempKey_StartStr.indexOf(String.valueOf('&'));
			tempKey_StartStr.replace(a, a + 1, String.valueOf('?'));
			nSource = tempKey_StartStr.toString();
		}
		return nSource;
	}

	@Override
	protected final boolean parseBody(NetworkTask task) {
		boolean success = false;
		DataInputStream dis = null;
		byte[] content = null;
		String tempData = null;
		try {
			dis = task.stream;
			// A leading four-byte int is read and skipped; the rest is decoded as UTF-8 JSON.
			dis.readInt();
			content = StreamUtils.readAllBytes(dis);
			tempData = new String(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		}

		// False is returned for a read error, an empty body, or JSON without a bookstacks array.
		if (tempData.length() == 0) {
			return success;
		}

		JSONObject jsonobj = null;

		JSONArray booklist = null;

		try {

			jsonobj = new JSONObject(tempData);

			booklist = jsonobj.getJSONArray("bookstacks");

		} catch (JSONException e) {
			e.printStackTrace();
			return success;
		}

		int count = booklist.length();

		if (count > 0) {

			List bookitemlist = new ArrayList();
			for (int i = 0; i < count; i++) {
				JSONObject bookobject = null;
				try {
					bookobject = booklist.getJSONObject(i);
				} catch (JSONException e) {

					e.printStackTrace();
					continue;
				}
				// id maps to groupId, name to content and url to createdAt. A missing field only
				// leaves that member at its default.
				Bookmark bookmark = new Bookmark();

				try {
					bookmark.groupId = bookobject.getInt("id");
				} catch (JSONException e) {

					e.printStackTrace();
				}

				try {

					bookmark.content = bookobject.getString("name");
				} catch (JSONException e) {

					e.printStackTrace();
				}

				try {
					bookmark.createdAt = bookobject.getString("url");
				} catch (JSONException e) {

					e.printStackTrace();
				}

				JSONObject infoObject = null;

				try {
					infoObject = bookobject.getJSONObject("info");
				} catch (JSONException e1) {

					e1.printStackTrace();
					// An element without an info object is skipped. Otherwise note keeps the whole
					// info JSON text, and icon and brief are read from it.
					continue;
				}

				bookmark.note = infoObject.toString();

				try {
					bookmark.icon = infoObject.getString("icon");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					bookmark.brief = infoObject.getString("brief");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				bookitemlist.add(bookmark);
			}
			// The list is handed over once, as event type 1. An empty array posts nothing but
			// still returns true.
			Bookstore.getInstance().runOnUiThread(
					new BookStackUpdateTask(this, bookitemlist));
		}
		success = true;
		return success;
	}

	@Override
	protected final void load() {
		ExpRelativeLayout parentLayout = null;
		if ("local://bookstore".equals(requestClient.getUrl())) {
			// 书架
			Bookstore context = Bookstore.getInstance();
			BookstoreListView view = new BookstoreListView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);
			view.setCacheColorHint(Color.parseColor("#00999999"));
			// The second call overrides the first, leaving a transparent cache color hint.
			view.setCacheColorHint(0);
			BookstoreAdapter adapter = new BookstoreAdapter(Bookstore
					.getInstance(), view, this);
			view.bindAdapter(adapter);
			view.setDivider(SkinManager.getBitmapDrawable(Bookstore
					.getInstance(), "booklist_divider",
					R.drawable.booklist_divider));
			view.setVerticalScrollBarEnabled(false);
			view.setOnItemLongClickListener(adapter);
			view.setOnItemClickListener(adapter);

			parentLayout = new ExpRelativeLayout(Bookstore.getInstance(), view);
			parentLayout.setBackgroundDrawable(SkinManager.getPlainDrawable(
					Bookstore.getInstance(), "listbg", R.drawable.listbg));

			RelativeLayout mainLay = new RelativeLayout(Bookstore.getInstance());
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// The bottom margin equals the button height (45 dp times density, e.g. 67 px at 1.5),
			// so the bottom-aligned button does not cover the list.
			lay.setMargins(0, 0, 0, (int) (45F * Settings2.density));
			mainLay.setId(1);
			mainLay.setLayoutParams(lay);
			mainLay.addView(view);

			// 书架 添加书库
			Button addBt = new Button(Bookstore.getInstance());
			addBt
					.setBackgroundDrawable(SkinManager.getSkinDrawable(Bookstore
							.getInstance(), "mbutton_more_skin",
							R.drawable.mbutton_more_skin));
			addBt
					.setText(Bookstore
							.getInstance()
							.getResources()
							.getString(
									R.string.bookstore_homepage_dialog_addbookstore));
			addBt.setTextSize(16F);
			adapter.setAddButton(addBt);
			addBt.setTextColor(0xff4c4c4c);
			int h = (int) (45F * Settings2.density);
			lay = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, h);
			lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addBt.setLayoutParams(lay);

			parentLayout.addView(mainLay);
			parentLayout.addView(addBt);
		}

		// Same sequence as BasePage.show2: hide the previous page, attach, push history, become
		// current.
		if (parentLayout != null) {
			views.add(parentLayout);
			hideCurrentPage();
			Bookstore.getSourceFrame().addView(parentLayout);
			pushHistory();
			PageNavigator.getInstance().setCurrentPage(this);
			// 同步书架
			if ("local://bookstore".equals(requestClient.getUrl())) {
				Locale local = Locale.getDefault();
				String localp = String.valueOf(local.getLanguage());

				// lang is language and country joined by '_', e.g. zh_CN.
				String bookstoreurl = "http://" + Settings2.storeServer + "/gobook/entrance?funid=1";
				bookstoreurl = appendParam(bookstoreurl, "lang", new StringBuilder(String
						.valueOf(localp)).append('_').append(
						Locale.getDefault().getCountry()).toString());
				List ps = new ArrayList();

				String os = Build.VERSION.RELEASE;
				os = "android" + os;
				String s2 = Build.MODEL;
				String s3 = Settings2.searchText;
				// Without a stored value, one is built from the prefix, the current milliseconds,
				// a three-digit number (100 to 198) and a nine-digit number (100000000 to
				// 199999998).
				if (s3 == null) {
					s3 = "JS1" + System.currentTimeMillis();
					Random rand = new Random();
					int nums = 99999999;
					int n = Math.abs(rand.nextInt()) % nums;
					int nums2 = 99;
					int n2 = Math.abs(rand.nextInt()) % nums2;
					s3 = String.valueOf(s3);
					s3 = (new StringBuilder(String.valueOf(s3))).append(
							String.valueOf(n2 + 100)).append(
							String.valueOf(n + 100000000)).toString();
				}
				String s4 = String.valueOf(Bookstore.getInstance()
						.getWindowManager().getDefaultDisplay().getWidth());
				s4 = (new StringBuilder(String.valueOf(s4))).append("_").append(
						Bookstore.getInstance().getWindowManager()
								.getDefaultDisplay().getHeight()).toString();
				String s5 = "217";
				String s6 = Settings2.versionName;
				String s7 = "1";
				s7 = String.valueOf(s7);
				// vps joins with '#': 1, android plus OS release, device model, the value above,
				// 217, display width_height and app version name. It is then percent-encoded.
				s7 = (new StringBuilder(String.valueOf(s7))).append("#").append(
						os).append("#").append(s2).append("#").append(s3)
						.append("#").append(s5).append("#").append(s4).append(
								"#").append(s6).toString();
				String vps = encodeUrl(s7, "utf-8");
				ps.add(new BasicNameValuePair("vps", vps));
				// Sent with this page as listener, so the reply reaches parseBody through
				// onTaskSuccess.
				Task task = NetTaskManager
						.createBackgroundTask(bookstoreurl, "");
				task.setParams(ps);
				task.setListener(this);
				downloader.enqueue(task);
			}
		}
		loaded = true;
	}

	@Override
	protected final byte getType() {
		// PageNavigator.openPage uses code 3 to create a BookStackPage, and DownloadPage checks it
		// to recognise the shelf.
		return 3;
	}
}
