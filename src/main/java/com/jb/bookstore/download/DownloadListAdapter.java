/*
 * Base list adapter for download rows. On construction it loads from DownloadManager the tasks
 * whose state matches getListType, registers itself as a download listener, and lets the subclass
 * post-process them in prepareItems. Row taps go through onItemClick, which pauses, re-queues or
 * opens the item depending on its state code and then refreshes the list. Subclasses supply the
 * row views, the list type and the reactions to thread callbacks.
 */
package com.jb.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.BookstoreLauncher;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener {
	protected List items;
	protected LayoutInflater inflater;
	protected Context context;
	Resources resources = Bookstore.getInstance().getResources();
	
	
	public DownloadListAdapter(Context ctx) {
		this.context = ctx;
		// Items must be fetched before prepareItems runs, because subclasses iterate over items
		// there.
		this.items = fetchItems();
		DownloadManager.getInstance().addListener(this);
		prepareItems();
	}

	private List fetchItems() {
		int state = getListType();
		return DownloadManager.getInstance().getTasksByState(state);
	}

	@Override
	public void onError(String taskId, String message) {
	}

	@Override
	public final void onStart() {
		// don't do anything when task start
	}

	@Override
	public final void onStop() {
		// don't do anything when task stop
	}
	
	
	protected abstract void prepareItems();

	protected abstract int getListType();

	/**
	 * Empties the list and drops the reference. Until reload runs again, getCount reports -1 and
	 * getItem returns null.
	 */
	protected void clearItems() {
		if (items != null) {
			items.clear();
			items = null;
		}
	}
	
	/**
	 * Refetches from the manager, reruns subclass preparation and only then notifies the view, so
	 * rows are drawn with the labels and states that prepareItems set.
	 */
	public void reload() {
		items = fetchItems();
		prepareItems();
		notifyDataSetChanged();		
	}	
	
	@Override
	public int getCount() {
		return (items != null ? items.size() : -1);
	}

	@Override
	public Object getItem(int index) {
		// An index past the end gives null instead of throwing.
		return (items != null && items.size() > index ? items.get(index) : null);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public void onClick(View v) {
		//overrided by child classes
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
		DownloadItem item = (DownloadItem) getItem(position);
		if (item != null) {
			String url = item.getTaskId();
			int state = item.getState();
			// State 0 pauses the task, asking first when bytes exist but it can't resume. States
			// -1, 1 and 3 re-queue it. State 2 opens the file at the item's url.
			switch (state) {
			case 0:
				if (!item.isResumable()) {
					// The dialog's OK button is handled by StopDownloadListener with this item,
					// and its cancel button by CancelListener.
					if (item.getDownloadedSize() > 0) {
						//download some but can't resume, 
						//ask before stopping it
						String message = resources.getString(R.string.bookstore_download_stop_and_redownload);
						AlertDialog dialog = new AlertDialog.Builder(Bookstore.getInstance())
													.setTitle(resources.getString(R.string.bookstore_download_stop)).setMessage(message)
													.setPositiveButton(
															resources.getString(R.string.bookstore_homepage_dialog_ok),
															new StopDownloadListener(this, item)
															)
													.setNegativeButton(
															resources.getString(R.string.bookstore_homepage_dialog_cancel), 
										                    new CancelListener(this)
										                    )
										            .create();

						dialog.show();
						
					} else {
						//doesn't download any content, stop it directly
						DownloadManager.getInstance().pauseTask(item.getTaskId());
						item.setState(1);
						notifyDataSetChanged();
					}
				} else {
					//download resumable, stop it directly
					DownloadManager.getInstance().pauseTask(item.getTaskId());
					item.setState(1);
					notifyDataSetChanged();
				}
				break;
			case -1:
			case 1:
			case 3:
				// The toast appears only when the task isn't resumable, already has bytes, and
				// isn't in state 3.
				if (!item.isResumable() &&  item.getState() != 3 && item.getDownloadedSize() > 0 ) {
					Toast.makeText(context, resources.getString(R.string.bookstore_download_redownload), Toast.LENGTH_SHORT).show();
					}
				// Passing this list to addTask makes both this adapter and the launcher receive
				// the new task's callbacks.
				List list = new ArrayList();
				list.add(this);
				list.add(BookstoreLauncher.getInstance());
				DownloadManager.getInstance().addTask(
						url,
						item.getFileName(),
						"/GOBook/bookstore/",
						list);

				// State is set to 0 locally at once, so the row changes before any callback
				// arrives.
				item.setState(0);
				notifyDataSetChanged();
				break;
			case 2:
				String path = item.getUrl();
				BookstoreLauncher.openFile(path, Bookstore.getInstance());
				break;
			}

		}
	}

	
	
	
}
