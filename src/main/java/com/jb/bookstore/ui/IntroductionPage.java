/*
 * Shows one book's detail page and drives its action button. A download link is picked from the
 * entry's links, epub first, then fb2, then pdf, and the button label and the state field follow
 * DownloadManager's task state for that link. A click starts a download, opens a web page or opens
 * the downloaded file. Cover bytes arrive through onImageLoaded, and onEvent with a null result
 * and type 1 re-reads the task state. The fields book, cover, actionButton and downloader must be
 * set before these callbacks run.
 */
package com.jb.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.BookstoreLauncher;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.cache.PageNavigator;
import com.jb.bookstore.download.DownloadDb;
import com.jb.bookstore.download.DownloadManager;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Link;
import com.jb.gobook.R;

import java.util.ArrayList;

public class IntroductionPage extends LinearLayout implements View.OnClickListener, View.OnTouchListener,ResultListener{
    ImageView cover;
	Entry book;
	BasePage downloader;
	Button actionButton;
	
    /**
     * -1 means the download label is shown, 0 and 1 the downloading label, and 2 the read label;
     * refreshButton sets it and onClick branches on it.
     */
    private int state=-1;
    private Resources resources = Bookstore.getInstance().getResources();
	public IntroductionPage(Context context) {
		super(context);
	}
	public IntroductionPage( Context c, AttributeSet a) {
		super(c,a);
	}
	// Link types: 4 epub, 5 pdf, 6 fb2. Prefers epub, then fb2, then pdf.
	private Link findDownloadEntry() {
		Link fblink= null;
		for( int ic=0; ic < book.links.size(); ic++) {
			Link l = (Link) book.links.get( ic );
			if(  (l.type == 4) && (l.href != null) ) {
				return l;
			} else if( (l.type == 6 ) && (l.href != null ) ) {
				// An fb2 link replaces an earlier pdf choice, so links [pdf, fb2] give fb2; a
				// second fb2 does not replace the first.
				if( fblink == null ) {
					fblink = l;
				} else if (fblink.type == 5){
					fblink = l;
				}
			}
			// A pdf is kept only when no fb2 or pdf was chosen before it; links [fb2, pdf] give
			// fb2.
			if ( (l.type == 5) && (l.href != null)) {
				if( fblink == null ) {
					fblink = l;
				}
			}
		}
		// Null when no epub, fb2 or pdf link has an href.
		return fblink;
	}
	public final void refreshButton() {
		Link l = findDownloadEntry();
	       // With no usable link, the button text and state keep their previous values.
	       if ( (l == null) || (l.href == null) ){
	           return;
	       }
			// The task is looked up by the link's href, the same key used to start the download.
			int s = DownloadManager.getInstance().getTaskState(l.href);
			if(s==2){
				actionButton.setText( resources.getString( R.string.bookstore_homepage_read ) );
				state = 2;
			}else if(s==0){
				actionButton.setText( resources.getString( R.string.bookstore_homepage_downloading) );
				state = 0;
			}else if(s==1){
				actionButton.setText( resources.getString( R.string.bookstore_homepage_downloading) );
				state = 1;
			}else{
				actionButton.setText( resources.getString( R.string.bookstore_homepage_download_immedialy) );
				state = -1;
			}
			
	}
	
	@Override
	public final void onEvent(Object result, byte type) {
		if(result ==null&& type == 1){
			refreshButton();
		}
		
	}

	@Override
	public final void onImageLoaded(String url, byte[] data) {
        if (url == null || data == null) {
            return;
        }
        Link coverLink = book.getThumbnailLink();
        if (coverLink == null || coverLink.href == null) {
            return;
        }
        if (url.equals(coverLink.href)) {
            cover.setImageBitmap(null);
            cover.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
	}


	@Override
	public void onClick(View view) {
        if (view.getId() == R.id.download ) {
			Link l = null ;
			if(state==-1){
			// Pick an epub link, else the fb2/pdf fallback; remember the last web link.
			Link web = null;
			Link fallback = null;
			for( int ic=0; ic < book.links.size(); ic++) {
				l = (Link) book.links.get( ic );
				// Breaking here leaves l on the epub link; every other pass clears l at its end,
				// so after the loop l is non-null only when an epub was found.
				if(  (l.type == 4) && (l.href != null) ) {
					break;
				}
				if( (l.type == 6 ) && (l.href != null ) ) {
					if( fallback == null ) {
						fallback = l;
					}else if (fallback.type == 5){
						fallback = l;
					}
				}
				
				if ( (l.type == 5) && (l.href != null) ) {
					if (fallback == null) {
						fallback = l;
					}
					
				}
				if ( (l.type == 1) && (l.href != null) ){
					web = l;
				}
				l=null;
			}
			if (l == null) {
				l = fallback;
			}
			
			// With a download link but no downloader, the click does nothing.
			if (downloader != null && l != null) {
				String saveName = book.title;
				String format = null;
				if (4 == l.type)
					format = ".epub";
				else if (5 == l.type)
					format = ".pdf";
				else if (6 == l.type)
					format = ".fb2";
				
				// Example: title "Guide.txt" with an epub link becomes "Guide.epub"; a null or
				// empty title gives just ".epub"; a title already ending in the extension is kept
				// as is.
				if (saveName == null || saveName.length() == 0) {
					saveName = format;
				} else {
					if (!saveName.endsWith(format)) {
						int pos = saveName.lastIndexOf(".");
						if (-1 != pos)
							saveName = saveName.substring(0, pos);
						saveName += format;
					}
				}

				downloader.startDownload(l.href, saveName);
				// The page is left right after the download starts.
				Bookstore.getInstance().handleBack();
				return;
			}
			// A web page opens only when no epub, fb2 or pdf link exists and a type-1 link was
			// seen.
			if(l==null&&web!=null&&web.href!=null){
			    PageNavigator.getInstance().openPage(web.href, "", (byte) 2,web.title);
			} 
			return;
			}else if(state==2){
				DownloadDb listdb;
				String filePath = null;
				DownloadManager.getInstance();
				l = findDownloadEntry();
			        String uu = l.href;
				listdb= DownloadDb.getInstance();
				Cursor result = listdb.queryByUrl(uu);
				// Column 5 of the first matching row is read as the saved file path; with no row,
				// filePath stays null.
				if( result.moveToNext() ) {
	             		       filePath = result.getString(5);
				}
				result.close();
				BookstoreLauncher.openFile(filePath , getContext());
			}
			
        }else if(view.getId()==R.id.somelinkrefauthor){
            // Author links are not handled.
        }else if(view.getId()==R.id.somelinkrefbook){
            // Only the first navigation link is used: type 2 opens as mode 1, type 1 as mode 2.
            ArrayList navigations = book.getNavigationLinks();
            if (navigations == null || navigations.size() == 0) {
            	Toast.makeText(Bookstore.getInstance(), resources.getString( R.string.bookstore_introduction_no_link ), 0).show();
                return;
            }
            Link link = (Link) navigations.get(0);
            if (link.type == 2) {
                if (link.href == null ) {
                    return;
                }
                // A missing title falls back to "/" as the page title.
                if (link.title != null) {
                    PageNavigator.getInstance().openPage(link.href, "", (byte) 1, link.title);
                } else {
                    PageNavigator.getInstance().openPage(link.href, "", (byte) 1,"/");
                }
            } else if (link.type == 1) {
                if (link.href == null) {
                    return;
                }
                if (link.title != null) {
                    PageNavigator.getInstance().openPage(link.href, "", (byte) 2,link.title);
                } else {
                    PageNavigator.getInstance().openPage(link.href, "", (byte) 2,link.title);
                }
            }
        }
	}
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so it does not reach views beneath the page.
        return true;
    }
}
