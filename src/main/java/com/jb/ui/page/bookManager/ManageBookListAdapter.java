/*
 * Builds the row views for the filtered manage list, reading ManageBookList.displayedBooks. Type 0
 * items become book rows with a cover, a file name with its extension, a progress percentage, a
 * subtitle and a check box. Type 2 items become letter separator rows. Covers come from the shared
 * Page_bookManager drawables rather than from fresh skin lookups. Check boxes show only in manage
 * mode and read ManageBookList.checkedPositions, the set that the select-all and batch handlers
 * change.
 */
package com.jb.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.data.BookRecord;
import com.jb.data.Folder;
import com.jb.data.ListItem;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

/**
 * 书单列表适配器
 */
public final class ManageBookListAdapter extends BaseAdapter {

	private String bookPath;
	private LayoutInflater inflater;
	private ManageBookList list;

	public ManageBookListAdapter(ManageBookList list) {
		this.list = list;
		inflater = (LayoutInflater) list.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null when no filtered list exists or pos is at or past its end.
	 */
	private static ListItem getBookAt(int pos) {
		ListItem book = null;
		if (ManageBookList.displayedBooks != null
				&& pos < ManageBookList.displayedBooks.size()) {
			book = ManageBookList.displayedBooks.get(pos);
		}
		return book;
	}

	@Override
	public final int getCount() {
		return ManageBookList.displayedBooks != null ? ManageBookList.displayedBooks
				.size() : -1;
	}

	@Override
	public final Object getItem(int position) {
		return getBookAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		/* 取得当前位置的Book实例 */
		ListItem item = getBookAt(position);
		if (item == null) {
			return null;
		}

		switch (item.type) {
		case 0: {
			View v = null;
			/* 书单条目 */
			BookRecord book = (BookRecord) item;
			ManageBookHolder holder;
			// A recycled view without a tag came from a letter row, which sets no holder, so a new
			// book row is inflated.
			if (convertView == null) {
				/* 初始化书单条目 */
				v = inflater.inflate(R.layout.item_booklist_manage, null);
				/* 创建并初始化条目视图 */
				holder = new ManageBookHolder();
				holder.cover = (ImageView) v.findViewById(R.id.cover);
				holder.name = (TextView) v.findViewById(R.id.bookName);
				holder.progress = (TextView) v.findViewById(R.id.readProg);
				holder.time = (TextView) v.findViewById(R.id.bookTime);
				holder.checkBox = (CheckBox) v.findViewById(R.id.book_ckeckbox);
				v.setTag(holder);
			} else if (convertView.getTag() == null) {
				/* 初始化书单条目 */
				v = inflater.inflate(R.layout.item_booklist_manage, null);
				/* 创建并初始化条目视图 */
				holder = new ManageBookHolder();
				holder.cover = (ImageView) v.findViewById(R.id.cover);
				holder.name = (TextView) v.findViewById(R.id.bookName);
				holder.progress = (TextView) v.findViewById(R.id.readProg);
				holder.time = (TextView) v.findViewById(R.id.bookTime);
				holder.checkBox = (CheckBox) v.findViewById(R.id.book_ckeckbox);
				v.setTag(holder);
			} else {
				v = convertView;
				/* 条目已有视图,直接加载 */
				holder = (ManageBookHolder) (v.getTag());
			}

			/* 设置条目背景 */
			v
					.setBackgroundDrawable(SkinManager.getSkinDrawable(list.context,
							"mlist_booklist_bg", R.drawable.mlist_booklist_bg));

			/* 设置封面 */
			switch (book.lastChapter) {
			// A missing or recycled bitmap falls back to a random stock cover, so the cover view
			// is always set in this case.
			case -1: {
				if (book.cover != null && !book.cover.isRecycled()) {
					holder.cover.setImageBitmap(book.cover);
				} else {
					/* 如果封面为空就随机取得一个封面 */
					switch (BookRecord.randomKind()) {
					case 0:
						holder.cover.setImageDrawable(Page_bookManager.cover0Drawable);
						break;
					case 1:
						holder.cover.setImageDrawable(Page_bookManager.cover1Drawable);
						break;
					case 2:
						holder.cover.setImageDrawable(Page_bookManager.cover2Drawable);
						break;
					}
				}
				break;
			}
			// Other lastChapter values outside -1 to 2 leave the recycled cover image as it was.
			case 0:
				holder.cover.setImageDrawable(Page_bookManager.cover0Drawable);
				break;
			case 1:
				holder.cover.setImageDrawable(Page_bookManager.cover1Drawable);
				break;
			case 2:
				holder.cover.setImageDrawable(Page_bookManager.cover2Drawable);
				break;
			}

			// Rebuilt from the record each call. fileType 1 to 5 adds an extension, for example
			// "a" with fileType 1 shows "a.epub", and other values show the bare path.
			bookPath = book.path;

			switch (book.fileType) {
			/* Epub */
			case 1: {
				bookPath += ".epub";
				break;
			}
			/* Text */
			case 2: {
				bookPath += ".txt";
				break;
			}
			/* Umd */
			case 3: {
				bookPath += ".umd";
				break;
			}
			case 4: {
				bookPath += ".pdf";
				break;
			}
			case 5: {
				bookPath += ".fb2";
				break;
			}
			}
			holder.name.setText(bookPath);

			holder.progress.setText(ManageBookList.formatPercent(book.progress)
					+ "%");
			holder.time.setText(book.subtitle);

			if (Page_bookManager.manageMode) {
				/* 如果为管理模式,显示复选框 */
				holder.checkBox.setVisibility(View.VISIBLE);
				// Positions refer to displayedBooks, so checkedPositions must be cleared or
				// rebuilt whenever the filter changes the list.
				if (ManageBookList.checkedPositions.contains(position)) {
					/* 如果当前位置已选中,显示选中状态 */
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				/* 如果不是管理模式,隐藏复选框 */
				holder.checkBox.setVisibility(View.GONE);
			}

			return v;

		}
		// Letter rows are inflated on every call and disabled, so taps and focus skip them.
		case 2: {
			/* 字母条目 */
			Folder folder = (Folder) item;
			View v = inflater.inflate(R.layout.item_letterspace, null);

			v.setBackgroundDrawable(SkinManager.getSkinDrawable(list.context,
					"space_bg", R.drawable.space_bg));
			v.setClickable(false);
			v.setEnabled(false);
			v.setFocusable(false);
			v.setSelected(false);

			TextView letterText = (TextView) v.findViewById(R.id.letter);
			letterText
					.setTextColor(SkinColors.bookListLetterspaceTextColor);
			if (folder.name != null) {
				letterText.setText(folder.name);
			}

			return v;
		}
		}
		// An unknown item type returns the recycled view unchanged.
		return convertView;
	}
}
