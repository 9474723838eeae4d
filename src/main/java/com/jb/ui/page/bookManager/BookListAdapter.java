/*
 * Builds the row views for the book list from the static BookListView.books. Type 0 items become
 * book rows with a cover, a file name with its extension, a progress percentage, a subtitle and a
 * check box. Type 2 items become letter separator rows. Book rows reuse recycled views through a
 * BookListHolder kept in the view tag. Check box visibility follows Page_bookManager.manageMode,
 * and the checked state follows BookListView.selectedPositions, so a selection changed elsewhere
 * only shows once the list redraws.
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
public final class BookListAdapter extends BaseAdapter {

	private String bookPath;
	private LayoutInflater inflater;
	private BookListView listView;

	public BookListAdapter(BookListView listView) {
		this.listView = listView;
		inflater = (LayoutInflater) listView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null when the list is not loaded or pos is at or past its end, so callers must
	 * handle a missing item.
	 */
	private static ListItem getBookAt(int pos) {
		ListItem book = null;
		if (BookListView.books != null && pos < BookListView.books.size()) {
			book = BookListView.books.get(pos);
		}
		return book;
	}

	@Override
	public final int getCount() {
		return BookListView.books != null ? BookListView.books.size() : -1;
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
		// getView then returns null for a position with no item.
		if (item == null) {
			return null;
		}

		switch (item.type) {
		case 0: {
			View v = null;
			/* 书单条目 */
			BookRecord book = (BookRecord) item;
			BookListHolder holder;
			// A recycled view with no tag came from a letter row, which sets no holder, so it
			// cannot be reused and a fresh book row is inflated instead.
			if (convertView == null) {
				/* 初始化书单条目 */
				v = inflater.inflate(R.layout.item_booklist_manage, null);
				/* 创建并初始化条目视图 */
				holder = new BookListHolder();
				holder.cover = (ImageView) v.findViewById(R.id.cover);
				holder.name = (TextView) v.findViewById(R.id.bookName);
				holder.name.setTextColor(SkinColors.bookListBookNameTextColor);
				holder.progress = (TextView) v.findViewById(R.id.readProg);
				holder.progress
						.setTextColor(SkinColors.bookListReadProgTextColor);
				holder.time = (TextView) v.findViewById(R.id.bookTime);
				holder.time.setTextColor(SkinColors.bookListBookTimeTextColor);
				holder.checkBox = (CheckBox) v.findViewById(R.id.book_ckeckbox);
				v.setTag(holder);
			} else if (convertView.getTag() == null) {
				/* 初始化书单条目 */
				v = inflater.inflate(R.layout.item_booklist_manage, null);
				/* 创建并初始化条目视图 */
				holder = new BookListHolder();
				holder.cover = (ImageView) v.findViewById(R.id.cover);
				holder.name = (TextView) v.findViewById(R.id.bookName);
				holder.name.setTextColor(SkinColors.bookListBookNameTextColor);
				holder.progress = (TextView) v.findViewById(R.id.readProg);
				holder.progress
						.setTextColor(SkinColors.bookListReadProgTextColor);
				holder.time = (TextView) v.findViewById(R.id.bookTime);
				holder.time.setTextColor(SkinColors.bookListBookTimeTextColor);
				holder.checkBox = (CheckBox) v.findViewById(R.id.book_ckeckbox);
				v.setTag(holder);
			} else {
				// Only a view carrying a holder reaches this branch, so the cast below holds as
				// long as this adapter sets only BookListHolder tags.
				v = convertView;
				/* 条目已有视图,直接加载 */
				holder = (BookListHolder) (v.getTag());
			}

			/* 设置条目背景 */
			v.setBackgroundDrawable(SkinManager.getSkinDrawable(listView.context, "mlist_booklist_bg",
					R.drawable.mlist_booklist_bg));

			/* 设置封面 */
			switch (book.lastChapter) {
			// A lastChapter of -1 means the book's own bitmap is shown when it exists. A recycled
			// bitmap sets nothing and leaves the previous image in place. With no bitmap,
			// randomKind chooses one of three stock covers.
			case -1: {
				if (book.cover != null) {
					if (!book.cover.isRecycled()) {
						holder.cover.setImageBitmap(book.cover);
					}
				} else {
					/* 如果封面为空就随机取得一个封面 */
					switch (BookRecord.randomKind()) {
					case 0:
						holder.cover.setImageDrawable(SkinManager
								.getBitmapDrawable(listView.getContext(), "cover0",
										R.drawable.cover0));
						break;
					case 1:
						holder.cover.setImageDrawable(SkinManager
								.getBitmapDrawable(listView.getContext(), "cover1",
										R.drawable.cover1));
						break;
					case 2:
						holder.cover.setImageDrawable(SkinManager
								.getBitmapDrawable(listView.getContext(), "cover2",
										R.drawable.cover2));
						break;
					}
				}
				break;
			}
			// Values 0 to 2 pick a fixed stock cover. Any other value leaves the cover view
			// unchanged.
			case 0:
				holder.cover.setImageDrawable(SkinManager.getBitmapDrawable(
						listView.getContext(), "cover0", R.drawable.cover0));
				break;
			case 1:
				holder.cover.setImageDrawable(SkinManager.getBitmapDrawable(
						listView.getContext(), "cover1", R.drawable.cover1));
				break;
			case 2:
				holder.cover.setImageDrawable(SkinManager.getBitmapDrawable(
						listView.getContext(), "cover2", R.drawable.cover2));
				break;
			}

			// bookPath is reset from the record on every call, so the shared field carries nothing
			// over between rows.
			bookPath = book.path;

			// fileType 1 to 5 appends an extension, for example path "notes" with fileType 2 shows
			// "notes.txt". Other values show the bare path.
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

			holder.progress.setText(BookListView.formatPercent(book.progress) + "%");
			holder.time.setText(book.subtitle);

			// Both checked states are set on every bind because a recycled row still holds the
			// previous row's check state.
			if (Page_bookManager.manageMode) {
				/* 如果为管理模式,显示复选框 */
				holder.checkBox.setVisibility(View.VISIBLE);
				if (BookListView.selectedPositions.contains(position)) {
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
		// Letter rows are inflated fresh on every call and disabled, so they cannot be selected or
		// focused.
		case 2: {
			/* 字母条目 */
			Folder folder = (Folder) item;
			View v = inflater.inflate(R.layout.item_letterspace, null);

			v.setBackgroundDrawable(SkinManager.getSkinDrawable(
					listView.getContext(), "space_bg", R.drawable.space_bg));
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
		// Any other item type returns the recycled view as it was passed in, which may be null.
		return convertView;
	}
}
