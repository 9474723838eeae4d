package com.jb.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.data.BookDatabase;
import com.jb.book.layout.ReaderControl;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

/**
 * The reading menu's title bar, with the book title, a directory button and a bookmark toggle.
 * bind must run after the layout's children exist and before refresh or updateBookmarkButton,
 * because it finds the buttons those methods use. Reading mode 2 reads the title and bookmark
 * state from PdfReaderController, and other modes read them from ReaderControl. bookmarked is
 * shared with BookmarkButtonTouchListener, which flips it on each release.
 */
public class TopMenu_R extends RelativeLayout {
    public boolean bookmarked = false;
    private Context context;
    ReadingMenu controller;
    private int height;
    private Button leftButton;
    public int readingMode;
    private Button rightButton;
    public TextView titleText;

    public TopMenu_R(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundDrawable(SkinManager.getSkinDrawable(context, "topmenu_bg", R.drawable.topmenu_bg));
    }

    // Mode 2 is the PDF reader
    private void updateBookmarkState(int mode) {
        if (mode == 2) {
            // Checks whether the controller's current page index is bookmarked.
            bookmarked = org.lanreren.pdfdroid.PdfReaderController.getInstance().isBookmarked(controller.pageIndex);
        } else {
            // Other modes take the flag from the reader state's isReady().
            bookmarked = ReaderControl.getInstance().getState().isReady();
        }
    }

    final void updateBookmarkButton() {
        if (bookmarked) {
            // While bookmarked, the button shows the delete icon, so a tap removes the bookmark;
            // otherwise it shows the add icon.
            rightButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(context, "popmenu_del_bm", R.drawable.popmenu_del_bm));
        } else {
            rightButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(context, "popmenu_add_bm", R.drawable.popmenu_add_bm));
        }
    }

    public final void refresh() {
        // Re-reads the flag before redrawing, so the icon follows changes made outside this bar.
        updateBookmarkState(readingMode);
        updateBookmarkButton();
    }

    public final void bind(int mode, ReadingMenu controller) {
        this.controller = controller;
        readingMode = mode;
        updateBookmarkState(readingMode);
        // findViewById can only find the title here once the layout's children are inflated.
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTextColor(SkinColors.menuReadTopTextColor);
        if (readingMode == 2) {
            // In mode 2 the title is the stored name of the book the PDF controller has open.
            int bookId = org.lanreren.pdfdroid.PdfReaderController.getInstance().getBookId();
            TextView textView = titleText;
            BookDatabase.getInstance();
            textView.setText(BookDatabase.getBookName(bookId));
        } else {
            titleText.setText(ReaderControl.getInstance().getBookTitle());
        }
        leftButton = (Button) findViewById(R.id.title_left_b);
        leftButton.setBackgroundDrawable(SkinManager.getBitmapDrawable(context, "popmenu_dir_bm_list", R.drawable.popmenu_dir_bm_list));
        leftButton.setOnTouchListener(new DirButtonTouchListener(this));
        rightButton = (Button) findViewById(R.id.title_right_b);
        // The bookmark icon is drawn from the flag set by updateBookmarkState above, before any
        // touch.
        updateBookmarkButton();
        rightButton.setOnTouchListener(new BookmarkButtonTouchListener(this));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        height = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
