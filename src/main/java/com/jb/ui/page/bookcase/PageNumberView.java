/*
 * Draws a horizontal page slider: a "current/total" label at the left, a stretched track bitmap
 * and a cursor bitmap over it. Geometry is measured on the first layout and reused. setPage moves
 * the cursor to the centre of a page's segment. Dragging converts the finger position back to a
 * 1-based page and reports it to the owning BookcaseView, and currentIndex remembers the last
 * reported page so a page is reported once per change.
 */
package com.jb.ui.page.bookcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

/**
 * 书架进度条view
 */
public final class PageNumberView extends View {
    /** 总页数 */
    private int pageCount = 1;
	/** 当前页数 */
	private int currentPage, currentIndex = 1;
    private BookcaseView listener;

	/** 进度条高度 */
	private float barHeight = 0;
	/** 宽度-块宽-标签宽 */
	private float trackWidth = 0;
	private float thumbWidth, thumbHeight;
	/** 上距 */
	private float barTop = 0;
	/** 块宽/2 */
	private float thumbHalfWidth = 0;
	/** 标签宽度 */
	private float labelWidth = 0;
    /** 块坐标x中心,块坐标y */
    private float cursorX, cursorY = 0;
    private float viewWidth, viewHeight;
    /*标签字宽高*/
    private int labelHeight=0, digitWidth=0;
    
    private Bitmap progressBitmap, cursorBitmap;

    private Paint paint = new Paint();

	/**
	 * @param ctx
	 * @param bv
	 */
	public PageNumberView(Context ctx, BookcaseView bv) {
		super(ctx, null);

		listener = bv;

		progressBitmap = SkinManager.getBitmapDrawable(ctx, "pagenum_pro", R.drawable.pagenum_pro).getBitmap();

		cursorBitmap = SkinManager.getBitmapDrawable(ctx, "pagenum_cursor", R.drawable.pagenum_cursor).getBitmap();
	}

    /**
     * 设置当前页.
     *
     * @param total 总页数
     * @param curPageNo 当前页 int
     */
    public final void setPage(int total, int curPageNo) {
    	pageCount = total;
        currentPage = curPageNo;
        currentIndex = curPageNo;
        // Places the cursor at the centre of page currentPage's share of the track, e.g.
        // trackWidth 300 and 3 pages put page 2 at 150 past the track start.
        cursorX = labelWidth + thumbHalfWidth + trackWidth / pageCount * currentPage
                - trackWidth / pageCount / 2;

        invalidate();
    }

    /**
     * onDraw.
     *
     * @param Canvas canvas
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        // The track bitmap is stretched into the rectangle between the label and the right edge,
        // centred vertically.
        Rect r = new Rect((int) (labelWidth + thumbHalfWidth), (int) barTop,
        		(int) (labelWidth + thumbHalfWidth + trackWidth), (int) (barTop + barHeight));
        canvas.drawBitmap(progressBitmap, null, r, paint);

        canvas.drawBitmap(cursorBitmap, cursorX - thumbHalfWidth, cursorY, paint);
        
        paint.setColor(SkinColors.pageNumTextColor);
        paint.setTextSize(18 * Settings2.density);
        // Using the label height in the baseline centres the text vertically.
        canvas.drawText(currentPage + "/" + pageCount, 0, (viewHeight + labelHeight) / 2, paint);
    }

    /**
     * onLayout.
     *
     * @param boolean changed
     * @param int l
     * @param int t
     * @param int r
     * @param int b
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes are taken only on the first layout, while viewWidth is still 0; later layouts
        // reuse them.
        if (viewWidth == 0) {
        	viewWidth = getWidth();
        	viewHeight = getHeight();
        	/*标签key值为digitWidth的宽度,key值的位数*/
        	Rect mBound = new Rect();
        	paint.setTextSize(18 * Settings2.density);
        	// Only the height is used; the first four characters give the digit and slash height.
        	paint.getTextBounds("100/100", 0, 4, mBound);
        	labelHeight = mBound.height();
        	float[] arrWidth = new float[1];
            paint.getTextWidths("1", arrWidth);
            digitWidth = 0;
            for (int index = 0; index < arrWidth.length; index++) {
                digitWidth += arrWidth[index];
            }
        	
            // Room for two numbers with pageCount's digit count plus 15 dp, e.g. digit width 10,
            // 25 pages and density 1.5 give 10*2*2+22.5 = 62.5.
            labelWidth = digitWidth * String.valueOf(pageCount).length() * 2 + 15 * Settings2.density;
            thumbWidth = cursorBitmap.getWidth();
            thumbHeight = cursorBitmap.getHeight();
            cursorY = (viewHeight - thumbHeight) / 2;

            thumbHalfWidth = thumbWidth / 2;
            
        	barHeight = progressBitmap.getHeight();
            trackWidth = viewWidth - thumbWidth - labelWidth;
            barTop = (viewHeight - barHeight) / 2;
        }
        
        // Recomputed on every layout so the label follows the current page count, while trackWidth
        // keeps its first-layout value.
        labelWidth = digitWidth * String.valueOf(pageCount).length() * 2 + 15 * Settings2.density;
        if(pageCount>1){
        	cursorX = labelWidth + thumbHalfWidth + trackWidth / pageCount * currentPage
                - trackWidth / pageCount / 2;
        }else{
        	// With a single page the cursor sits at the track start.
        	cursorX = thumbHalfWidth + labelWidth;
        }
    }

    /**
     * onTouchEvent.
     *
     * @param MotionEvent event
     * @return true/false boolean
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            {
            	// Clamps the finger to the track, one pixel short of its end so the computed page
            	// never exceeds pageCount.
            	if(x < labelWidth + thumbHalfWidth){
            		x = labelWidth + thumbHalfWidth;
            	}else if(x >= labelWidth + trackWidth + thumbHalfWidth){
            		x = labelWidth + trackWidth + thumbHalfWidth - 1;
            	}
            	cursorX = x;
            	// Maps the offset to a 1-based page, e.g. offset 150 on a 300 px track with 3
            	// pages gives (int)2.5 = 2.
            	currentPage = (int) ((cursorX - labelWidth - thumbHalfWidth) * pageCount / trackWidth + 1);
            	if(currentIndex != currentPage){
            		currentIndex = currentPage;
                	// BookcaseView pages are 0-based.
                	listener.setCurrentPage(currentIndex - 1);
            	}
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            {
            	if(x < labelWidth + thumbHalfWidth){
            		x = labelWidth + thumbHalfWidth;
            	}else if(x >= labelWidth + trackWidth + thumbHalfWidth){
            		x = labelWidth + trackWidth + thumbHalfWidth - 1;
            	}
            	cursorX = x;
            	currentPage = (int) ((cursorX - labelWidth - thumbHalfWidth) * pageCount / trackWidth + 1);
            	if(currentIndex != currentPage){
            		currentIndex = currentPage;
                	listener.setCurrentPage(currentIndex - 1);
            	}
            }
            break;

        default:
            break;
        }
        invalidate();
        // Consuming every event keeps later moves and the release coming to this view; the cursor
        // follows the finger rather than snapping to a page.
        return true;
    }
}
