/*
 * Shows a floating icon that follows the finger while checked books are dragged onto a group, with
 * a bubble giving the number of checked books. The constructor builds the skinned popup view once.
 * getInstance keeps one instance per Activity. showAt reads the icon size and count and shows the
 * popup, and setPosition then moves it on each move event.
 */
package com.jb.ui.page.bookManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

public final class MovingIconPopup {
	public PopupWindow popupWindow;
	private static MovingIconPopup instance;
	/**
	 * The Activity the cached instance was built with; getInstance compares against it to decide
	 * whether the popup must be rebuilt.
	 */
	private static Activity activity;
	private TextView fileCountView;

	/**
	 * Placeholder size used until showAt reads the real dimensions from resources.
	 */
	private int iconWidth = 120;
	private int iconHeight = 120;

	private View movingView;

	private MovingIconPopup(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.item_moving_icon, null,
				false);
		BitmapDrawable background = SkinManager.getBitmapDrawable(context,
				"moving_icon", R.drawable.moving_icon);
		popupView.setBackgroundDrawable(background);
		popupWindow = new PopupWindow(popupView);
		fileCountView = (TextView) popupView.findViewById(R.id.fileNum);
		fileCountView.setBackgroundDrawable(SkinManager.getBitmapDrawable(
				context, "bubble_num", R.drawable.bubble_num));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * 获取单例
	 */
	public static MovingIconPopup getInstance(Activity newActivity) {
		// A new Activity gets a new popup, because the old popup view was inflated with the
		// previous Activity's context.
		if (instance == null || !newActivity.equals(activity)) {
			instance = new MovingIconPopup(newActivity);
			activity = newActivity;
		}
		return instance;
	}

	/**
	 * Places the icon so its right edge sits at the finger and it is centred vertically, e.g. size
	 * 120x120 at (300, 200) puts its top-left corner at (180, 140).
	 */
	public final void setPosition(int x, int y) {
		popupWindow.update(x - iconWidth, y - (int) (iconHeight / 2), iconWidth,
				iconHeight);
	}

	public final void showAt(View parent, int x, int y) {
		movingView = parent;
		iconWidth = (int) GOBook.getInstance().getResources()
				.getDimension(R.dimen.group_mov_w);
		iconHeight = (int) GOBook.getInstance().getResources()
				.getDimension(R.dimen.group_mov_h);
		popupWindow.setWidth(iconWidth);
		popupWindow.setHeight(iconHeight);
		// The count is read once, when the popup is shown, so the bubble keeps the count from the
		// start of the drag.
		fileCountView.setText("" + ManageBookList.checkedPositions.size());
		popupWindow.showAtLocation(movingView, Gravity.NO_GRAVITY, x
				- iconWidth, y - (int) (iconHeight / 2));
	}
}
