/*
 * Adapter for the list fetched with state 1. prepareItems gives each item state 2 and a size label
 * built from its downloaded bytes, and getView shows the name, size and a delete button on each
 * row. When a thread calls onError, the message argument is used to look up the task in the
 * manager, and the task is added to the list on the UI thread. The delete button opens a
 * confirmation dialog with a visible checkbox, handled by DeleteConfirmListener.
 */
package com.jb.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.bookstore.Bookstore;
import com.jb.gobook.R;

import java.text.DecimalFormat;

public final class DownloadedAdapter extends DownloadListAdapter {

	public DownloadedAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public final void onComplete(String taskId) {
	}

	@Override
	public final void onError(String taskId, String message) {
		// Callbacks arrive on the download thread, so the list change is posted through
		// runOnUiThread; nothing happens while items is cleared.
		if (items != null) {
			DownloadManager manager = DownloadManager.getInstance();
			DownloadItem item = manager.getTaskByUrl(message);		
			if (item != null) {
				Bookstore.getInstance().runOnUiThread(new AddItemRunnable(this, item));
			}
		}
	}

	@Override
	protected final void prepareItems() {
		DownloadItem item;
		int count = items.size();
		long totalSize;
		float size;
		DecimalFormat df;
		for (int i = 0; i < count; i++) {
			item = (DownloadItem) items.get(i);
			// State 2 makes onItemClick open the file instead of re-queuing it.
			item.setState(2);
			// Bytes are cut to whole kilobytes first; above 1024 KB the value is shown in MB with
			// two decimals. For example, 3,500,000 bytes gives 3417 KB and "3.34MB", while 500,000
			// bytes gives "488K".
			totalSize = item.getDownloadedSize();
			totalSize /= 1024;
			size = (float)totalSize;
			String sizeText;
			if (size > 1024) {
			    size /= 1024;
		        df=new DecimalFormat("#######0.00");
		        sizeText = df.format(size) + "MB";
			    } else {
			    	 df=new DecimalFormat("########");
				     sizeText = df.format(size);
				     sizeText += "K";
				    }
			item.setProgressText(sizeText);
		}
		
	}

	@Override
	protected final int getListType() {
		return 1;
	}

	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder holder;
		// A row is reused only if it carries a ViewHolder tag. New rows get the click listener
		// once, when inflated.
		if (convertView != null && convertView.getTag() != null) {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		} else {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.downloaded_list, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.stateImg);
			holder.name = (TextView) rowView.findViewById(R.id.dledFileName);
			holder.size = (TextView) rowView.findViewById(R.id.dledFileSize);
			
			holder.deleteButton = (Button) rowView.findViewById(R.id.delete);
			holder.deleteButton.setOnClickListener(this);
			
			rowView.setTag(holder);
		}

		DownloadItem item = (DownloadItem) getItem(position);
		if (item != null) {
			if (holder.icon != null) {
				holder.icon.setImageBitmap(null);
			}
			
			if (holder.name != null) {
				String functionName = item.getFileName();
				holder.name.setText(functionName);	
			}
							
			if (holder.size != null) {
				holder.size.setText(item.getProgressTextValue());
			}
			if (holder.deleteButton != null) {
				Resources resources = Bookstore.getInstance().getResources();
				holder.deleteButton.setText(resources.getString(R.string.bookstore_homepage_dialog_delete));
				// The position tag lets onClick find the item; it is set on every bind because
				// recycled buttons move between positions.
				holder.deleteButton.setTag(position);
			}
		}
		return rowView;
	}


	@Override
	public final void onClick(View v) {
		
		//Delete
		if(R.id.delete == v.getId()){
			// The tag is the list position set in getView. The same position is also stored on the
			// dialog's content view.
			DownloadItem item = (DownloadItem)getItem((Integer)v.getTag());
			
			if(item != null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup  content = (ViewGroup) inflater.inflate(R.layout.download_dialog_checkbox, null);
				
				content.setTag((Integer)v.getTag());
				// The checkbox is passed to DeleteConfirmListener together with the item.
				CheckBox checkBox = (CheckBox) content.findViewById(R.id.checkBox);
				
				
				AlertDialog dialog = new AlertDialog.Builder(Bookstore.getInstance()).setView(content)
																.setMessage(resources.getString(R.string.bookstore_download_sure_to_delete) + "\"" + item.getFileName() + "\"?")
																.setPositiveButton(resources.getString(R.string.bookstore_homepage_dialog_ok), 
																		new DeleteConfirmListener(this, item, checkBox))
																.setNegativeButton(resources.getString(R.string.bookstore_homepage_dialog_cancel), 
																		new CancelDialogListener(this))
																.create();

				dialog.show();
			}
		}
	}
	
	
	
}
