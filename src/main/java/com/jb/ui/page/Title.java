/*
 * Title bar of the bookcase. It switches the bookcase between page types 0 and 1 and toggles
 * manage mode. updateViews finds the child views once, reskins the background and all five buttons
 * through SkinManager, sets which buttons show for the current pageType and manageMode, and
 * attaches new click listeners; it runs after inflation and on refresh. The click listeners in
 * this package change the package-private buttons directly, and the list and grid listeners share
 * switchPageType.
 */
package com.jb.ui.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.page.bookManager.Page_bookManager;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.skin.SkinManager;

public class Title extends FrameLayout {

	private Context context = null;
	/**
	 * Package-private so the click listeners in this package can change their visibility.
	 */
	Button editButton, uneditButton;
	Button searchButton;
	Button listButton, gridButton;
	private RelativeLayout titleLayout;

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// Switches the bookcase between its two page types and updates the buttons
	static void switchPageType(Title title) {
		// Increment then wrap: 0 becomes 1, and 1 becomes 2, which wraps to 0, so each call flips
		// between the two types.
		Page_bookcase.pageType++;
		// Changing page type always leaves manage mode.
		if (Page_bookManager.manageMode) {
			Page_bookManager.manageMode = false;
		}
		// Type 0 gives listButton the _y drawable and shows editButton; type 1 gives gridButton
		// the _y drawable and shows searchButton.
		if (Page_bookcase.pageType > 1) {
			Page_bookcase.pageType = 0;
			title.listButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					title.getContext(), "button_right_y", R.drawable.button_right_y));
			title.gridButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					title.getContext(), "button_left_n", R.drawable.button_left_n));
			title.searchButton.setVisibility(View.GONE);
			title.editButton.setVisibility(View.VISIBLE);
			title.uneditButton.setVisibility(View.GONE);
		} else {
			title.listButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					title.getContext(), "button_right_n", R.drawable.button_right_n));
			title.gridButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					title.getContext(), "button_left_y", R.drawable.button_left_y));
			title.searchButton.setVisibility(View.VISIBLE);
			title.editButton.setVisibility(View.GONE);
			title.uneditButton.setVisibility(View.GONE);
		}
		GOBook.hideMenus();
		GOBook.mainScreen.bookcasePage.setPageType(Page_bookcase.pageType, false);
	}

	public final void updateViews() {

		// Each lookup runs only while the field is null, so child views are found once and reused
		// on later calls.
		if (this.titleLayout == null)
			this.titleLayout = ((RelativeLayout) findViewById(R.id.titleLayout01));
		// A title_main drawable is used when SkinManager has one; otherwise the skinned or
		// built-in title drawable is used.
		Drawable localDrawable = SkinManager.getTitleDrawable(this.context,
				"title_main");
		if (localDrawable == null) {
			this.titleLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(
					this.context, "title", R.drawable.title));
		} else {
			this.titleLayout.setBackgroundDrawable(localDrawable);
		}
		// 0 is View.VISIBLE.
		this.titleLayout.setVisibility(0);

		if (this.listButton == null)
			this.listButton = ((Button) findViewById(R.id.tolistB));
		// Both toggle buttons start with the _n drawable, and the switch below gives one of them
		// _y. Any pageType other than 0 or 1 keeps both _n and leaves searchButton showing.
		this.listButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				getContext(), "button_right_n", R.drawable.button_right_n));
		if (this.gridButton == null)
			this.gridButton = ((Button) findViewById(R.id.togridB));
		this.gridButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				getContext(), "button_left_n", R.drawable.button_left_n));
		if (this.searchButton == null)
			this.searchButton = ((Button) findViewById(R.id.searchB));
		this.searchButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				getContext(), "mbutton_to_bookstore",
				R.drawable.mbutton_to_bookstore));

		if (this.editButton == null)
			this.editButton = ((Button) findViewById(R.id.editB));
		this.editButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				getContext(), "mbutton_manage_edit",
				R.drawable.mbutton_manage_edit));

		if (this.uneditButton == null)
			this.uneditButton = ((Button) findViewById(R.id.uneditB));
		this.uneditButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
				getContext(), "mbutton_manage_edit_ok",
				R.drawable.mbutton_manage_edit_ok));

		this.searchButton.setVisibility(View.VISIBLE);

		switch (Page_bookcase.pageType) {
		case 0:

			this.listButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					getContext(), "button_right_y", R.drawable.button_right_y));

			this.gridButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					getContext(), "button_left_n", R.drawable.button_left_n));

			this.searchButton.setVisibility(View.GONE);
			// On type 0, editButton and uneditButton follow manageMode, so a refresh during manage
			// mode still shows uneditButton.
			if (Page_bookManager.manageMode) {
				this.editButton.setVisibility(View.GONE);
				this.uneditButton.setVisibility(View.VISIBLE);
			} else {
				this.editButton.setVisibility(View.VISIBLE);
				this.uneditButton.setVisibility(View.GONE);
			}
			break;
		case 1:

			this.listButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					getContext(), "button_right_n", R.drawable.button_right_n));

			this.gridButton.setBackgroundDrawable(SkinManager.getSkinDrawable(
					getContext(), "button_left_y", R.drawable.button_left_y));

			this.searchButton.setVisibility(View.VISIBLE);

			this.editButton.setVisibility(View.GONE);
			this.uneditButton.setVisibility(View.GONE);
			break;
		}
		// New listener objects are attached on every call, replacing the earlier ones.
		this.listButton.setOnClickListener(new ToListClickListener(this));
		this.gridButton.setOnClickListener(new ToGridClickListener(this));
		this.searchButton.setOnClickListener(new BookstoreClickListener(this));
		this.editButton.setOnClickListener(new EditClickListener(this));
		this.uneditButton.setOnClickListener(new UneditClickListener(this));
	}

	public final void refresh() {
		updateViews();
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child buttons can only be found after inflation finishes, so the first updateViews
		// call waits until here.
		updateViews();
	}

}
