/*
 * Backs the directory browser's list, where each row shows one BookInfo whose fields are reused
 * for the row's kind, label, count and time. getView builds or recycles a row, picks an icon from
 * the kind, and shows or hides the checkbox and text views depending on DirBrowser.importMode.
 * selectedPositions holds the checked row positions. ItemCheckClickListener toggles them for
 * directory rows, getView reflects them in each checkbox, and notifyDataSetChanged writes their
 * count into the import button label.
 */
package com.jb.ui.importer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.data.BookInfo;
import com.jb.gobook.DirBrowser;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/** 浏览目录内容使用的列表 */
public final class DirListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so addItem appends to that same list.
	 */
	private List items;
	private LayoutInflater inflater;
	DirBrowser activity = null;
	// 选中项的位置列表
	List selectedPositions = new ArrayList();

	/**
	 * Takes a row's tag, which getView sets to its ItemViewHolder, and returns that row's
	 * checkbox.
	 */
	public static CheckBox getCheckBox(Object view) {
		ItemViewHolder viewHolder = (ItemViewHolder) view;
		return viewHolder.checkBox;
	}

	public DirListAdapter(DirBrowser parent, List dirItems) {
		activity = parent;
		items = dirItems;
		inflater = activity.getLayoutInflater();
	}

	public final List getSelectedPositions() {
		return selectedPositions;
	}

	public final void addItem(BookInfo bookInfo) {
		items.add(bookInfo);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public final long getItemId(int arg0) {
		// Positions double as item ids.
		return arg0;
	}

	@Override
	public final View getView(int arg0, View arg1, ViewGroup arg2) {
		View retView = null;
		ItemViewHolder viewHolder = null;

		// 不使用原来的Item视图
		if (arg1 == null) {
			retView = inflater.inflate(R.layout.dirlist_item, null);
			retView.setBackgroundDrawable(SkinManager.getSkinDrawable(
					activity, "mlist_filebrowser",
					R.drawable.mlist_filebrowser));
			viewHolder = new ItemViewHolder(this);
			viewHolder.iconView = (ImageView) retView
					.findViewById(R.id.ImageView01);
			viewHolder.nameView = (TextView) retView
					.findViewById(R.id.TextView01);
			viewHolder.nameView
					.setTextColor(SkinColors.dirListTextView01TextColor);
			viewHolder.infoView = (TextView) retView
					.findViewById(R.id.TextView02);
			viewHolder.infoView
					.setTextColor(SkinColors.dirListTextView02TextColor);
			viewHolder.timeView = (TextView) retView
					.findViewById(R.id.TextView03);
			viewHolder.timeView
					.setTextColor(SkinColors.dirListTextView03TextColor);
			viewHolder.checkBox = (CheckBox) retView
					.findViewById(R.id.file_ckeckbox);

			viewHolder.iconView.setImageDrawable(activity.folderIcon);
			retView.setTag(viewHolder);
		} else {
			// 使用原来的Item视图
			viewHolder = (ItemViewHolder) arg1.getTag();
			retView = arg1;
		}

		// 获得该项显示的数据
		String itemName = ((BookInfo) items.get(arg0)).getTitle();
		// getCount() carries the row kind here: -1 is a directory, 0 is the go-up row, 1 to 5 are
		// book formats with their own icons, and anything else gets the folder icon.
		int fileType = ((BookInfo) items.get(arg0)).getCount(); // type

		// 设置ListView的各项
		viewHolder.nameView.setText(itemName);
		switch (fileType) {
		// Directories show their getSortIndex value in parentheses and getExtra as the time. Only
		// directories get a checkbox click listener bound to this position.
		case -1:
			viewHolder.iconView.setImageDrawable(activity.folderIcon);

			viewHolder.infoView.setText("("
					+ ((BookInfo) items.get(arg0)).getSortIndex() + ")");
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());

			viewHolder.checkBox.setOnClickListener(new ItemCheckClickListener(
					this, arg0));
			break;

		case 0:
			viewHolder.iconView.setImageDrawable(activity.goBackIcon);
			break;

		case 1:
			viewHolder.iconView.setImageDrawable(activity.epubIcon);
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());
			break;

		case 2:
			viewHolder.iconView.setImageDrawable(activity.txtIcon);
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());
			break;

		case 3:
			viewHolder.iconView.setImageDrawable(activity.umdIcon);
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());
			break;

		case 4:
			viewHolder.iconView.setImageDrawable(activity.pdfIcon);
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());
			break;

		case 5:
			viewHolder.iconView.setImageDrawable(activity.fb2Icon);
			viewHolder.timeView.setText(((BookInfo) items.get(arg0)).getExtra());
			break;

		default:
			viewHolder.iconView.setImageDrawable(activity.folderIcon);
			break;
		}
		// 选择图书导入界面的时候
		if (DirBrowser.importMode) {
			switch (fileType) {
			case -1:
				// 目录
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setClickable(true);
				viewHolder.infoView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				break;

			case 0:
				// 返回上级的项
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.infoView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.GONE);

				break;

			default:// 文件
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setClickable(false);
				viewHolder.infoView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			// 非导入模式
			switch (fileType) {
			case -1:
				// 目录
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.infoView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				break;

			case 0:
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.infoView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.GONE);
				break;

			default:// 文件
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setClickable(false);
				viewHolder.infoView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.VISIBLE);

				break;
			}
		}
		// The int position is boxed to an Integer, matching what ItemCheckClickListener stores.
		// Both branches are needed because a recycled row keeps its previous checked state.
		if (selectedPositions.contains(arg0))
			viewHolder.checkBox.setChecked(true);
		else
			viewHolder.checkBox.setChecked(false);

		viewHolder.checkBox.setButtonDrawable(SkinManager.getSkinDrawable(
				activity, "checkbox_selector", R.drawable.checkbox_selector));
		return retView;
	}

	@Override
	public final void notifyDataSetChanged() {
		if (selectedPositions.size() > 0) {
			activity.importButton.setText(activity
					.getString(R.string.import_book)
					+ "("
					+ selectedPositions.size()
					+ ")");
		} else {
			activity.importButton.setText(R.string.import_book);
		}

		super.notifyDataSetChanged();
	}
}
