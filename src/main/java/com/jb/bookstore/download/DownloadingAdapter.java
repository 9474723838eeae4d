/*
 * Adapter for the list fetched with state 0. The constructor and reload send message 291 to a
 * DownloadProgressHandler. loadItems pulls live byte counts from DownloadManager for items in
 * state 0, and builds progress labels for the others. Thread callbacks are matched to rows and
 * handled on the UI thread: onComplete refreshes a row still in state 0, and onError removes a row
 * whose url equals the reported value. Each row shows a state icon, progress bar, size label and a
 * delete button that opens a confirmation dialog with its checkbox hidden.
 */
package com.jb.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

import java.util.Iterator;

public final class DownloadingAdapter extends DownloadListAdapter{
	
	private Resources resources2 = Bookstore.getInstance().getResources();
	
	//time handler
	Handler handler = new DownloadTimerHandler(this);
	
	/**
	 * The superclass constructor calls prepareItems before resources2 and handler are initialized,
	 * so prepareItems must not use them. The handler built by the field initializer is replaced
	 * here before any message is sent.
	 */
	public DownloadingAdapter(Context ctx) {
		super(ctx);
		handler = new DownloadProgressHandler(this);
		handler.sendEmptyMessage(291);
		
	}
	
	@Override
	protected final void prepareItems() {
	}

	@Override
	protected final int getListType() {
		return 0;
	}
	
	@Override
	protected final void clearItems() {
		super.clearItems();
		// Removing pending 291 messages stops handler work while the list is empty; reload sends
		// the message again.
		handler.removeMessages(291);
	}

	@Override
	public final void reload() {
		super.reload();
		handler.sendEmptyMessage(291);
	}

	@Override
	public final void onComplete(String taskId) {
		// Rows are matched on the task key, and only a row still in state 0 gets a refresh
		// runnable; rows in other states stay as they are.
		if (taskId != null && taskId.length() != 0) {
			if (items != null) {
				for (Iterator iter = items.iterator(); iter.hasNext();) {
					DownloadItem item = (DownloadItem) iter.next();
					if (item.getTaskId().equals(taskId)) {
						if (item.getState() == 0) {
							Bookstore.getInstance().runOnUiThread(new DownloadRefreshRunnable(this, item));
						}
						break;
					}

				}
			}
		}

	}

	@Override
	public final void onError(String taskId, String message) {
		if (taskId != null && taskId.length() != 0) {
			if (items != null) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					DownloadItem item = (DownloadItem) items.get(i);
					// The row is matched by its url field against the first argument, which
					// DownloadThread fills with the finished file's path.
					if (item.getUrl().equals(taskId)) {
						Bookstore.getInstance().runOnUiThread(new RemoveItemRunnable(this, item));
						break;
					}
				}
			}
		}

	}

	/**
	 * Requires items to be non-null. For state 0 it reads current bytes from the manager, and
	 * fetches the total only while the stored total is 0. For example, 512,000 of 2,048,000 bytes
	 * gives progress 25 and the text "500KB/2000KB". Items in other states are labeled only if
	 * they have no text yet, with "?" for an unknown total.
	 */
	public final void loadItems() {

		int count = items.size();
		DownloadItem item;
		StringBuffer sb = new StringBuffer();

		DownloadManager manager = DownloadManager.getInstance();
		
		long downloadedSize, totalSize;
		int progress;
		for (int i = 0; i < count; i ++) {
			item = (DownloadItem) items.get(i);
			if (item.getState() == 0) {
				String key = item.getTaskId();
				downloadedSize = manager.getDownloadedSize(key);
				item.setDownloadedSize(downloadedSize);
				if (0 == item.getTotalSize()) {
					totalSize = manager.getTotalSize(key);
					item.setTotalSize(totalSize);
				}
				totalSize = item.getTotalSize();
				if (totalSize > 0) {
					// Multiplying before dividing keeps integer precision, and the long product
					// avoids int overflow for large files.
					progress = (int)(downloadedSize * 100 / totalSize);
					sb.delete(0, sb.length());
					sb.append(downloadedSize / 1024);
					sb.append("KB/");
					sb.append(totalSize / 1024);
					sb.append("KB");
					item.setProgressText(sb.toString());
				} else {
					progress = 0;
				}
				item.setProgress(progress);
			} else {
				if (item.getProgressTextValue() == null
						|| item.getProgressTextValue().length() == 0) {
					downloadedSize = item.getDownloadedSize();
					totalSize = item.getTotalSize();
					sb.delete(0, sb.length());
					sb.append(downloadedSize / 1024); 
					sb.append("KB/");
					if (totalSize > 0) {
						sb.append(totalSize / 1024);
						progress = (int)(downloadedSize * 100 / totalSize);
						item.setProgress(progress);
					} else {
						sb.append('?');
						item.setProgress(0);
					}
					sb.append("KB");
					item.setProgressText(sb.toString());
				}
			}	
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		DownloadItem item = (DownloadItem) getItem(position);
		View rowView;
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		} else {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.downloading_list, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.dlingImg);
			holder.name = (TextView) rowView.findViewById(R.id.dlingFileName);
			holder.progress = (ProgressBar) rowView.findViewById(R.id.progress_horizontal);
			holder.size = (TextView) rowView.findViewById(R.id.dlingFileSize);

			holder.deleteButton = (Button) rowView.findViewById(R.id.delete);
			holder.deleteButton.setOnClickListener(this);
			
			rowView.setTag(holder);
		}

		if (item != null){
			// holder.position gets the item's slot; the list position is carried separately by the
			// delete button's tag.
			holder.position = item.getSlot();

			if (holder.icon != null) {
				holder.icon.setImageBitmap(null);
				// State 0 shows the pause image, 1 and -1 the downloading image, and 3 the error
				// image. Any other state keeps whatever background the recycled row already had.
				int state = item.getState();
				if (state == 0) {
					holder.icon.setBackgroundResource(R.drawable.bookstore_pause);	
				} else if (state == 1 || state == -1) {
					holder.icon.setBackgroundResource(R.drawable.bookstore_downloading);
				} else if (state == 3) {
					holder.icon.setBackgroundResource(R.drawable.bookstore_dl_error);
				}  
			}
			
			if (holder.name != null) {
				String functionName = item.getFileName();
				holder.name.setText(functionName);	
			}
							
			if (holder.progress != null){
				holder.progress.setProgress(item.getProgress());
			}
			if (holder.size != null) {
				holder.size.setText(item.getProgressTextValue());
			}
			if (holder.deleteButton != null) {
				holder.deleteButton.setText(resources2.getString(R.string.bookstore_homepage_dialog_delete));
				holder.deleteButton.setTag(position);
			}
		}
		return rowView;
	}

	
	@Override
	public final void onClick(View v) {
		//Delete
		if(R.id.delete == v.getId()){
			DownloadItem item = (DownloadItem)getItem((Integer)v.getTag());
			
			if(item != null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup  content = (ViewGroup) inflater.inflate(R.layout.download_dialog_checkbox, null);
				
				content.setTag((Integer)v.getTag());
				CheckBox checkBox = (CheckBox) content.findViewById(R.id.checkBox);
				// With the checkbox hidden the dialog is a plain confirmation;
				// DeleteDialogListener receives only the adapter and the item.
				checkBox.setVisibility(View.GONE);

				
				AlertDialog dialog = new AlertDialog.Builder(Bookstore.getInstance()).setView(content)
								.setMessage(resources2.getString(R.string.bookstore_download_sure_to_delete) + "\"" + item.getFileName() + "\"?")
								.setPositiveButton(resources2.getString(R.string.bookstore_homepage_dialog_ok), 
										new DeleteDialogListener(this, item))
								.setNegativeButton(resources2.getString(R.string.bookstore_homepage_dialog_cancel), 
										new CancelDialogListener2(this))
								.create();

				dialog.show();
			}
		}	
	}
	
	
}
