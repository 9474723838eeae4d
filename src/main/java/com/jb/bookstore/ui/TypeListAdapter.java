/*
 * Turns a Feed into BookEntry rows for a ListView and handles their clicks. buildItems maps each
 * Entry to a BookEntry with a placeholder cover and sets hasMore from the feed's pagination links.
 * appendData and replaceData then grow or reset items. A "more" TextView footer added to the list
 * has a nonzero height only while hasMore is true. Covers and the next page are both requested
 * through the BasePage given at construction, and TypeListView writes decoded covers back into the
 * entries.
 */
package com.jb.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.cache.PageNavigator;
import com.jb.bookstore.opds.model.Content;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Feed;
import com.jb.bookstore.opds.model.Link;
import com.jb.gobook.R;

import java.util.ArrayList;

public final class TypeListAdapter extends BaseAdapter implements View.OnClickListener,AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    /**
     * Replaced in the constructor by an inflater from the passed context.
     */
    private LayoutInflater inflater = (LayoutInflater)(Bookstore.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    private Feed typeData;
    /**
     * At most this many covers are requested up front in the constructor.
     */
    private static int maxPreview = 6;
    private static int footerHeight = StoreResources.listHeight;
    public boolean hasMore = false;
    private TextView moreFooter= new TextView(Bookstore.getInstance());
    private View listView = null;
    BasePage imageLoader;
    /**
     * BookEntry rows; its size is also the index of the footer row that onItemClick treats as
     * "load more".
     */
    ArrayList items;
    
    public TypeListAdapter(Context context,Feed data,BasePage imageLoader,ListView listview){
    	
        inflater= (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        typeData=data;

        this.imageLoader=imageLoader;
        // buildItems sets hasMore, so it must run before the footer sizing below.
        this.items=this.buildItems(data);
        this.listView=listview;
        this.moreFooter.setText(Bookstore.getInstance().getResources().getString(R.string.bookstore_homepage_listview_item_more));
        this.moreFooter.setBackgroundColor((Color.parseColor("#c3c9cd")));
        this.moreFooter.setTextColor(0xFF4C4C4C);
        this.moreFooter.setTextSize(StoreResources.listNameTextSize);
        this.moreFooter.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        this.moreFooter.setBackgroundResource( R.drawable.ggbookstore_listview_item_selector);
        // The footer sits after all items, so it occupies index items.size().
        listview.addFooterView(moreFooter);
        // Request covers for the first visible entries.
        int max = items.size() >= maxPreview?maxPreview:items.size();
        for(int i=0;i<max; i++){
        	// Requests go out only when BasePage.isOfflineMode() returns true and the entry has a
        	// cover URL.
        	if(((BookEntry)items.get(i)).coverUrl != null && BasePage.isOfflineMode() ){
        		imageLoader.openRequest(((BookEntry)items.get(i)).coverUrl, "", (byte) 2);
        	}
        }
        if(this.hasMore){
        	this.moreFooter.setHeight(footerHeight);
        	this.moreFooter.setVisibility(0);
        }else{
        	// A zero height hides the footer while it stays in the list and keeps its row index.
        	this.moreFooter.setHeight(0);
        }
    }
    
    private ArrayList buildItems(Feed result){
    	ArrayList data = new ArrayList();
    	this.hasMore = result.hasPaginationLinks();
    	for(int i=0;i < result.entries.size(); i++){
    		Entry e = (Entry)result.entries.get(i);
    		BookEntry ee = new BookEntry();
    		String contentType="";
    		// Content types are joined with "/": types "a" and "b" give "a/b"; an entry with no
    		// contents gives "".
    		for(int j=0;j<(e.contents).size();j++){
    			contentType += ((Content)e.contents.get(j)).type;
    			if(j != (e.contents).size()-1){
    				contentType += "/";
    			}
    		}
    		ee.book = e;
    		// The joined content types go in authors and the feed author goes in category; getView
    		// shows authors after the author label.
    		ee.authors = contentType;
    		ee.title = e.title;
    		ee.bookId = e.id;
    		ee.category = e.author;
    		// published takes priority over summary; with neither, description is null.
    		if(e.published != null ){
    			ee.description = e.published;
    		}else if(e.summary != null){
    			ee.description = e.summary;
    		}else{
    			ee.description = null;
    		}
	        // The placeholder choice matches the one TypeListView restores after recycling a
	        // cover.
	        if(e.hasAcquisitionLink()){
	        	ee.cover = StoreResources.cover0;
	        }else{
	        	ee.cover = StoreResources.defaultListCover;
	        }
    		// coverUrl stays null without a thumbnail link, and such rows never request a cover.
    		if(e.getThumbnailLink()!=null){
    		ee.coverUrl = e.getThumbnailLink().href;
    		}
    		data.add(ee);	
    	}
    	return data;   	
    }
    
    public final void appendData(Feed newData){
    	if(newData != null){
    	// hasMore is set inside buildItems. When newData is null it and typeData keep their
    	// previous values.
    	ArrayList itemss = this.buildItems(newData);
    	// Existing rows are kept and the new page's rows are appended after them.
    	this.items.addAll(itemss);
    	// The newest page becomes typeData, so the next footer click follows that page's next
    	// link.
    	this.typeData = newData;
    	}
    	// The footer height follows hasMore from the newest page, hiding the footer once no more
    	// pages exist.
    	if(this.hasMore){
        	this.moreFooter.setHeight(footerHeight);
    	}else{
    		this.moreFooter.setHeight(0);
    	}
        this.notifyDataSetChanged();
    }
    
    public final void replaceData(Feed data){
        if(data != null){
        	// Items are cleared and refilled in place, keeping the same list object that
        	// TypeListView iterates; a null feed only redraws.
        	this.items.clear();
        	ArrayList itemss = this.buildItems(data);
        	this.items.addAll(itemss);
        }
        this.notifyDataSetChanged();
    }
  
    @Override
    public final int getCount(){
        return this.items!=null? this.items.size():-1;
    }
    @Override
    public final Object getItem(int index){
        // Indices past the end, such as the footer row, give null.
        return this.items!=null && this.items.size()>index? this.items.get(index) : null;
    }
    @Override
    public final long getItemId(int position){
        return (long)position;
    }
    @Override
    public final void onClick(View view){
    }
    @Override
    public final View getView(int index, View convertView, ViewGroup parent){
        final BookEntry entry=(BookEntry)getItem(index);
        final Entry b = (Entry)((BookEntry)items.get(index)).book;
        BookItemViewHolder holder;
        View newView;
        // A recycled row is reused only when it carries a holder tag; any other view is replaced
        // by a fresh inflate.
        if( (convertView != null) && (convertView.getTag()!=null) ){
            newView = convertView;
            holder = (BookItemViewHolder)newView.getTag();
        } else {
            newView = inflater.inflate(R.layout.ggbookstore_entry_layout,null);
            
	    	View view = newView.findViewById(R.id.list);
	    	view.setVisibility( View.VISIBLE );

		    holder = new BookItemViewHolder();
		    holder.iconViews = new ImageView[5];
		    holder.coverView = (ImageView) newView.findViewById( R.id.bookcover );
		    holder.titleView = (TextView) newView.findViewById( R.id.bookname );
		    holder.authorView = (TextView) newView.findViewById( R.id.bookauthor );
		
		    newView.setTag( holder );
        }

        if ( entry != null ) {
        	// The cover is whatever the entry holds now: a placeholder or a decoded image.
        	if (holder.coverView != null)
        	holder.coverView.setImageBitmap( entry.cover );
        	if (entry.title != null)
            holder.titleView.setText( entry.title );
            // Entries without an acquisition link hide the author row; its text is still filled
            // when authors is set.
            if(!b.hasAcquisitionLink()){
            	holder.authorView.setVisibility(View.GONE);
               if(entry.authors != null){
            	Resources res = Bookstore.getInstance().getResources(); 
                holder.authorView.setText( res.getString(R.string.bookstore_homepage_author) + entry.authors );
            	}
            }
        }
        return newView;
    }
    @Override
    public final void onScroll(AbsListView view, int index, int visibleCount,int total){
    }
    @Override
    public final void onScrollStateChanged(AbsListView view, int state){
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id){
    	// Indices past the footer row are ignored.
    	if(index<=items.size()){
    		// The footer row loads the next page.
    		if(index == items.size()){
    			if(this.hasMore){
    				// The next link's type is passed as a string with mode 1; this reads typeData,
    				// so it follows the most recently appended page.
    				imageLoader.openRequest(this.typeData.getNextLink().href, this.typeData.getNextLink().type+"", (byte) 1);
    			}
    		}else{
	    		final Entry data = (Entry)((BookEntry)items.get(index)).book;
	        // Acquisition entries are handed to the BasePage instead of opening a page.
	        if (data.hasAcquisitionLink()) {
	    	    imageLoader.onResult2(data);
	        } else if( data.getNavigationLink() != null ) {
	    	
	    		// A type-2 navigation link opens as mode 1 with the entry title; a type-1
	    		// navigation link opens the entry's first type-1 link with an href as mode 2.
	    		if ( ((Link) data.getNavigationLink()).type == 2 ) {
	    			PageNavigator.getInstance().openPage(data.getNavigationLink().href, "", (byte) 1, data.title);
	            } else if (((Link) data.getNavigationLink()).type == 1) {		    
	            	if (data == null || data.links == null)
	            		return;
		            for (int ic = 0; ic < data.links.size(); ic++) {
		                Link l = (Link) data.links.get( ic );
		                if (l.type == 1 && l.href != null) {
		                	PageNavigator.getInstance().openPage(l.href, "", (byte) 2, data.title);
		                	return;
		                }
		            }
	    		}
	    	
	        } else {
		    
	        	if (data == null || data.links == null)
	        		return;
	            // Entries with neither link open each type-1 link with an href in turn, because
	            // this loop does not return after the first.
	            for (int ic = 0; ic < data.links.size(); ic++) {
	        	
	                Link l = (Link) data.links.get( ic );
	        
	                if (l.type == 1 && l.href != null) {
			    
	                	PageNavigator.getInstance().openPage(l.href, "", (byte) 2, data.title);
	                }
	            }
	        }
    	}
    	}
    }
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int index, long id){
    	// Long clicks are not consumed.
    	return false;
    }
    


}
