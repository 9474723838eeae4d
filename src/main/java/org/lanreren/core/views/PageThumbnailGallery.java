/*
 * Shows page thumbnails in a horizontal Gallery, fed by a page image provider and a shared array
 * of weak references that initialize stores. initialize must run before refresh, because refresh
 * uses the adapter that initialize creates. Each initialize call builds a new ThumbnailAdapter,
 * selects the current page and sends message 1 to the handler. onLayout recalculates the margin
 * and thumbnail heights from the view height after every layout pass.
 */
package org.lanreren.core.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

import org.lanreren.core.PageImageProvider;
import org.lanreren.core.PageState;

public class PageThumbnailGallery extends Gallery
{
    ThumbnailAdapter adapter;
    PageImageProvider pageProvider;
    WeakReference[] pageRefs = null;
    
    Handler handler = new ThumbnailHandler(this);
    
    private int viewHeight; 
    private int margin = 0;
    int usableHeight;
    int thumbHeight;
    
    public PageThumbnailGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Turns off selection callbacks during a fling, so listeners hear only the position where
        // the fling stops.
        setCallbackDuringFling(false);
    }

    public final void refresh()
    {
        // Throws a NullPointerException if initialize has not yet created the adapter.
        adapter.notifyDataSetChanged();
    }
     
    public final void initialize(PageState pageModel, PageImageProvider pageProvider, WeakReference[] pageRefs)
    {
        this.pageProvider = pageProvider;
        this.pageRefs = pageRefs;
        
        adapter = new ThumbnailAdapter(this);
        setAdapter(adapter);
        setSelection(pageModel.getCurrentPage());
        
        handler.sendEmptyMessage(1);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        viewHeight = getHeight();
        // The sizes shrink step by step from the full height: with a height of 400, the margin is
        // 20, the usable height is 360 and the thumbnail height is 270.
        margin = viewHeight / 20;
        usableHeight = viewHeight - margin * 2;
        thumbHeight = usableHeight * 3 / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        // Always reports the event as handled, so the gallery keeps receiving the rest of the
        // gesture.
        return true;
    }
}
