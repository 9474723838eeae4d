/*
 * Starts a view intent for the trimmed announcement text; when no activity can open it, the error
 * is printed and nothing else happens.
 */
package com.jb.util2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jb.gobook.GOBook;

/**
 * Opens the link that came with an update notice.
 */
public final class AnnouncementUtil {

	public static void handle(String announcement, GOBook activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(announcement.trim())));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
