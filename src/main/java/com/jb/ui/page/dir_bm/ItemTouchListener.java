/*
 * Gives a remark row pressed feedback and acts when the touch is released. On press, a type 0
 * row's layout takes the skin's selection colour. On release or cancel the colour is cleared. On
 * release, if no long-press menu is showing, a type 0 row seeks the reader to the remark and a
 * type 1 row opens a RemarkDialog for it.
 */
package com.jb.ui.page.dir_bm;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.BookInfo;
import com.jb.gobook.GOBook;
import com.jb.ui.page.detail.RemarkDialog;
import com.jb.ui.skin.SkinColors;

class ItemTouchListener implements View.OnTouchListener {
	private int index;
	private RelativeLayout layout;
	private MListAdapter list;
	/**
	 * 0 means the remark's text row and 1 its label row; any other value only clears the
	 * background.
	 */
	private int type;

	ItemTouchListener(MListAdapter mlistadapter, int i, int j, RelativeLayout relativelayout) {
		list = mlistadapter;
		index = i;
		type = j;
		layout = relativelayout;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			switch (type) {
			case 0:
				layout.setBackgroundColor(SkinColors.remarkTextSelTextColor);
				break;

			default:
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			layout.setBackgroundColor(Color.TRANSPARENT);
			boolean flag = false;
			// A long press on the same row shows MListAdapter.dialog before the finger lifts, so
			// this check keeps the release from also seeking or opening a dialog.
			if (list.dialog == null) {
				flag = true;
			} else if (!list.dialog.isShowing()) {
				flag = true;
			}
			if (flag) {
				switch (type) {
				case 0:
					BookInfo bookinfo = (BookInfo) list.remarks.get(index);
					// The entry's wordCount and fileSize fields go in the argument order
					// ItemClickListener uses for chapterId and charIndex, and -1 fills the segment
					// slot.
					ReaderControl.getInstance().seekChapter(bookinfo.wordCount, bookinfo.fileSize, -1);
					break;

				case 1:
					BookInfo bookinfo1 = (BookInfo) list.remarks.get(index);
					new RemarkDialog(GOBook.getInstance()).show(bookinfo1.path, bookinfo1.id, ReaderControl.getInstance());
					break;
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			layout.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// Returning false leaves the event to the view itself, so its click and long-click
		// handling still run.
		return false;
	}
}
