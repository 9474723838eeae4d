/*
 * Static holder for one WindowManager and overlay view pair; attach() first runs release(), which
 * removes the stored view from the stored manager only when both are set, then clears both fields.
 */
package com.jb.util2;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the floating window of the activity in front: attach on resume, release on pause.
 * Only one window is attached at a time.
 */
public final class FloatWindowsService {
	private static WindowManager windowManager;
	private static View floatView;

	public static void attach(Activity activity, WindowManager manager) {
		release();
		windowManager = manager;
	}

	public static void release() {
		if (windowManager != null && floatView != null) {
			windowManager.removeView(floatView);
		}
		floatView = null;
		windowManager = null;
	}
}
