/*
 * Supplies rows for the directory/bookmark screen and reads everything from the MListAdapter it is
 * given. list.mode chooses the data and layout: 0 for catalogItems as chapter-name rows, 1 for
 * bookmarks as Segments, and 2 for remarks as BookInfo entries. getCount, getItem and getView all
 * switch on the same mode, so they must agree on it. In mode 2, each row binds touch and
 * long-click listeners for its position. These listeners share the MListAdapter state (selected,
 * dialog, remarks).
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.parse.model.BookInfo;
import com.jb.book.parse.model.Segment;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;
import com.jb.util2.FileUtil;

final class ListContentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MListAdapter list;

	public ListContentAdapter(MListAdapter l, Context context) {
		list = l;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A mode outside 0 to 2 gives an empty list. The list for the current mode must not be null,
	 * or size() fails.
	 */
	public final int getCount() {
		int count = 0;
		switch (list.mode) {
		case 0:
			count = list.catalogItems.size();
			break;

		case 1:
			count = list.bookmarks.size();
			break;

		case 2:
			count = list.remarks.size();
			break;
		}
		return count;
	}

	/**
	 * A mode outside 0 to 2 yields null, matching the zero count above.
	 */
	public final Object getItem(int position) {
		Object object = null;
		switch (list.mode) {
		case 0:
			object = list.catalogItems.get(position);
			break;

		case 1:
			object = list.bookmarks.get(position);
			break;

		case 2:
			object = list.remarks.get(position);
			break;
		}
		return object;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled views are reused only if they came from the same mode, because each mode looks up
	 * ids from a different layout.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (list.mode) {
		case 0:
			if (convertView == null)
				view = inflater.inflate(R.layout.catalog_list, null);
			else
				view = convertView;
			view.setBackgroundDrawable(SkinManager.getSkinDrawable(list.getContext(), "mlist_dir_bm_bg", R.drawable.mlist_dir_bm_bg));
			((ImageView) view.findViewById(R.id.catalogImg)).setImageDrawable(SkinManager.getBitmapDrawable(list.getContext(), "chapter_icon",
					R.drawable.chapter_icon));

			TextView textView = (TextView) view.findViewById(R.id.chapter_name);
			// CatalogPage.count is compared with the row position, so the chapter at that index is
			// drawn in the current-chapter colour.
			if (CatalogPage.count == position) {
				// 在当前章节的颜色
				textView.setTextColor(SkinColors.catalogChapterNameCurTextColor);
			} else {
				// 正常章节的颜色
				textView.setTextColor(SkinColors.catalogChapterNameTextColor);
			}
			textView.setText((CharSequence) list.catalogItems.get(position));
			break;

		case 1:
			if (convertView == null)
				view = inflater.inflate(R.layout.bookmark_list, null);
			else
				view = convertView;
			view.setBackgroundDrawable(SkinManager.getSkinDrawable(list.getContext(), "mlist_dir_bm_bg", R.drawable.mlist_dir_bm_bg));

			((ImageView) view.findViewById(R.id.catalogImg)).setImageDrawable(SkinManager.getBitmapDrawable(list.getContext(), "chapter_icon",
					R.drawable.chapter_icon));
			TextView textView1 = (TextView) view.findViewById(R.id.bookmark_Name);

			textView1.setTextColor(SkinColors.bookmarkNameTextColor);
			textView1.setText(((Segment) list.bookmarks.get(position)).text);
			// 进度
			TextView textView2 = (TextView) view.findViewById(R.id.bookmark_Prog);
			textView2.setTextColor(SkinColors.bookmarkProgTextColor);
			// The Segment's progress is shown here, and its timeStamp below
			// as the time.
			textView2.setText(FileUtil.formatValue(((Segment) list.bookmarks.get(position)).progress));

			// 时间
			TextView textView3 = (TextView) view.findViewById(R.id.bookmark_Time);
			textView3.setTextColor(SkinColors.bookmarkTimeTextColor);
			textView3.setText(((Segment) list.bookmarks.get(position)).timeStamp);
			break;

		case 2:
			// Unlike modes 0 and 1, the background is set only when the row is first inflated, so
			// a recycled row keeps the one it already has.
			if (convertView == null) {
				view = inflater.inflate(R.layout.remark_list, null);
				view.setBackgroundDrawable(SkinManager.getSkinDrawable(list.getContext(), "mlist_dir_bm_bg", R.drawable.mlist_dir_bm_bg));
			} else {
				view = convertView;
			}

			final RelativeLayout relativeLayout01 = (RelativeLayout) view.findViewById(R.id.layout01);
			final RelativeLayout relativeLayout02 = (RelativeLayout) view.findViewById(R.id.layout02);

			Button button1 = (Button) view.findViewById(R.id.remark_text);
			button1.setTextColor(SkinColors.remarkTextTextColor);
			button1.setText(((BookInfo) list.remarks.get(position)).title);
			// New listeners are attached on every call, so a recycled row always acts on its
			// current position, not the one it was first built for.
			button1.setOnTouchListener(new RemarkTouchListener(this, list, position, relativeLayout01));
			button1.setOnLongClickListener(new RemarkLongClickListener(this, list, position));

			String path = ((BookInfo) list.remarks.get(position)).path;
			Button button2 = (Button) view.findViewById(R.id.rd_label);
			button2.setTextColor(SkinColors.remarkLabelTextColor);
			// An empty or missing path hides the whole label row. A recycled row is shown again in
			// the else branch, so the visibility never carries over from an earlier item.
			if (null == path || path.equals("")) {
				relativeLayout02.setVisibility(View.GONE);
			} else {
				button2.setText(path);
				button2.setOnTouchListener(new LabelTouchListener(this, list, position, relativeLayout02));
				relativeLayout02.setVisibility(View.VISIBLE);
			}

			// 时间
			TextView textView4 = (TextView) view.findViewById(R.id.time);
			textView4.setTextColor(SkinColors.remarkTimeTextColor);
			// The BookInfo author field fills the time view.
			textView4.setText(((BookInfo) list.remarks.get(position)).author);
			((TextView) view.findViewById(R.id.dot)).setTextColor(SkinColors.remarkTextTextColor);
			break;

		default:
			// An unknown mode returns convertView unchanged, which is null when nothing is being
			// recycled.
			view = convertView;
			break;
		}
		return view;
	}
}
