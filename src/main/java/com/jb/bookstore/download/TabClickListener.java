/*
 * Switches the download screen to the loaded list: swaps the tab backgrounds and text colors,
 * shows loadedView, hides loadingView and sets the shared defaultMode to 0.
 */
package com.jb.bookstore.download;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jb.bookstore.Bookstore;

final class TabClickListener implements View.OnClickListener{
		private DownloadActivity activity;
		private final Drawable yetBackground;
		private final Drawable noBackground;
		TabClickListener(DownloadActivity activity,  Drawable yetbg, Drawable nobg){
			this.activity = activity;
			this.yetBackground = yetbg;
			this.noBackground = nobg;
		}

		@Override
		public final void onClick(View v){
			activity.yetButton.setBackgroundDrawable(yetBackground);
			activity.yetText.setTextColor(0xFF626262);
			
			activity.noButton.setBackgroundDrawable(noBackground);
			activity.noText.setTextColor(0xFF2274B9);

			DownloadActivity.defaultMode = 0;
			activity.loadedView.setVisibility(View.VISIBLE);
			activity.loadingView.setVisibility(View.GONE);

			// The other list's adapter is cleared first, which for a DownloadingAdapter also drops
			// its pending handler messages. The loaded list is then reloaded, or given a new
			// DownloadedAdapter that also handles row taps.
			DownloadListAdapter adapter = (DownloadListAdapter)activity.loadingList.getAdapter();
	    	if (adapter != null) {
	    		adapter.clearItems();	    		
	    	}
	    	
	    	adapter = (DownloadListAdapter)activity.loadedList.getAdapter();
	    	if (adapter != null) {
	    		adapter.reload();
	    	} else {
		    	adapter  = new DownloadedAdapter(Bookstore.getInstance());
		    	activity.loadedList.setAdapter(adapter);
		    	activity.loadedList.setOnItemClickListener(adapter);
	    	}
		}
		
	}
