/*
 * A ListView that receives feed results and cover images for a TypeListAdapter and manages cover
 * memory while scrolling. setTypeAdapter must be called before the callbacks run, since they read
 * the stored adapter. Feed results append rows (type 1) or replace them (type 2). String results
 * of type 3 or 4 show a tip dialog. When scrolling stops, covers far from the visible rows are
 * recycled and missing visible covers are requested.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.opds.model.Feed;
import com.jb.gobook.R;

public class TypeListView extends ListView implements AbsListView.OnScrollListener,ResultListener{
	/**
	 * The latest range reported by onScroll, used once scrolling stops.
	 */
	private int firstVisible;
	private int visibleCount;
	private int scrollState;
	private TypeListAdapter adapter;
	 public TypeListView( Context context, AttributeSet set ) {
	        super(context, set);
	 }
	 public final void setTypeAdapter( TypeListAdapter adapt ) {
	        super.setAdapter(adapt);
	        this.adapter = adapt;
	        if(adapt.items.size()<=6){
	        	adapt.items.size();
	        }
	    }
	    
	    @Override
	    public final void onEvent( Object result, byte type ) {
	        if (result instanceof Feed && type == 1) {
	        	// hasMore is set here and again inside buildItems from the same feed.
	        	adapter.hasMore = ((Feed)result).hasPaginationLinks();
	            adapter.appendData((Feed)result);
	        }
	        if (result instanceof Feed && type == 2) {
	        	adapter.hasMore = ((Feed)result).hasPaginationLinks();
	        		if (result instanceof Feed)
	            	adapter.replaceData( (Feed) result );
	        }
	        // A String result of type 3 or 4 shows a tip dialog whose OK button is handled by
	        // TypeListDialogShowListener.
	        if ((result instanceof String && type == 4) || (result instanceof String && type == 3)) {
	        	Resources res = Bookstore.getInstance().getResources(); 
	        	new AlertDialog.Builder(Bookstore.getInstance())
			       .setTitle( res.getString(R.string.bookstore_homepage_dialog_tip) )
			       .setMessage( res.getString(R.string.bookstore_homepage_dialog_msg) )
			       .setPositiveButton( res.getString( R.string.bookstore_homepage_dialog_ok ), new TypeListDialogShowListener( TypeListView.this) )
			       .show();
	        }
	    }
	    @Override
	    public final void onImageLoaded(String url, byte[] data) {
    	if ( data == null ) {
    		return;
    	}
    	
        // Every entry with the matching URL is updated, and each match triggers a redraw.
        for(int i=0;i<adapter.items.size();i++){
        	BookEntry e = (BookEntry) adapter.items.get(i);
            if(e.coverUrl != null && url.equals(e.coverUrl)){
    			e.cover =BitmapFactory.decodeByteArray(data, 0, data.length);
    			e.loaded = true;
    			adapter.notifyDataSetChanged();		
    		}
            
			if("http://books.example/favicon.ico".equals(url)){
				e.cover = BitmapFactory.decodeByteArray(data, 0, data.length);
    			e.loaded = true;
    			adapter.notifyDataSetChanged();
			}      
        
        }
    }
	@Override
	public void onScroll(AbsListView view, int firstVisible,
			int visibleCount, int total) {	
		this.firstVisible = firstVisible;
		this.visibleCount = visibleCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		this.scrollState = scrollState;
		int startIndex = firstVisible;
		// Example: firstVisible 10 and visibleCount 5 give endIndex 14; with 12 items it is
		// clamped to 11, so the request loop below stays inside items even when the footer row is
		// counted as visible.
		int endIndex = firstVisible+visibleCount-1;
		if(endIndex>=adapter.items.size()-1){
			endIndex = adapter.items.size()-1;
		}
		if (scrollState == SCROLL_STATE_IDLE && adapter != null) {
			// Release covers of items far from the visible range.
			for(int i=0; i<adapter.items.size(); i++) {
				BookEntry e = (BookEntry) adapter.items.get(i);
				// Rows from startIndex-1 to endIndex+1 keep their covers: with rows 10–14 visible,
				// rows 9–15 keep theirs and loaded covers elsewhere are released.
				if(e.loaded && ((i < startIndex-1 || i > endIndex+1 )&&(e.cover != StoreResources.defaultListCover || e.cover != StoreResources.cover0))){
					if(e.cover != null){
						
						// recycle frees the bitmap's memory; loaded becomes false so the cover can
						// be requested again, and a placeholder is assigned below so the row never
						// draws a recycled bitmap.
						e.cover.recycle();
						e.loaded = false;
					}
					if(e.book.hasAcquisitionLink()){
						
						e.cover = StoreResources.cover0;
					}else{
						e.cover = StoreResources.defaultListCover;
					}
				}
			}
			for (int i=startIndex; i<=endIndex; i++) {
				BookEntry e = (BookEntry) adapter.items.get(i);
				// Only visible rows without a decoded cover are requested, and only when
				// BasePage.isOfflineMode() returns true.
				if(e.coverUrl != null && !e.loaded && BasePage.isOfflineMode()){
					adapter.imageLoader.openRequest(e.coverUrl, "", (byte) 2);
				}
			}
		}
		
	}
}
