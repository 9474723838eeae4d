/*
 * Supplies one cell per page to the page-thumbnail gallery, reading the page count, cached bitmaps
 * and cell sizes from the gallery it was built with. Each cell shows the one-based page number
 * over that page's bitmap. A bookmark badge appears when the reader controller marks the page, and
 * the current page gets larger bold text. When a bitmap is missing, the adapter asks the gallery's
 * page source for it, with a callback tied to that position, and shows a white cell until it
 * arrives.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;
import org.lanreren.pdfdroid.PdfReaderController;

public final class ThumbnailAdapter extends BaseAdapter
{
	final PageThumbnailGallery gallery;
	private LayoutInflater inflater;
	
	public  ThumbnailAdapter(PageThumbnailGallery gallery)
	{
		this.gallery = gallery;
		inflater = (LayoutInflater) gallery.getContext()
				       .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		// A null page array means there are no pages yet, so the gallery shows no cells.
		return gallery.pageRefs == null ? 0 : gallery.pageRefs.length; 
	}

	@Override
	public final Object getItem(int position) {
		// The item is just the boxed position, which callers use as the zero-based page index.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Positions are zero-based, so position 0 is labelled "1".
		final int pageno = position+1;
		View view;
		if(convertView==null) {
			view  = inflater.inflate(R.layout.item_preview, null,false);
			// Layout params are set only on newly inflated cells, with width from thumbHeight and
			// height from innerHeight; a recycled cell keeps the params it already has.
			view.setLayoutParams(new Gallery.LayoutParams(gallery.thumbHeight,gallery.innerHeight));
		} else {
			view = convertView;
		}
		TextView textView = (TextView) view.findViewById(R.id.pageno);
		ImageView bookmark = (ImageView) view.findViewById(R.id.bookmark);
		bookmark.setImageDrawable(SkinManager.getBitmapDrawable(gallery.context,"bookmark_small",R.drawable.bookmark_small));
		// Visibility is set in both branches because a recycled cell may still show the badge of
		// the page it held before.
		if (PdfReaderController.getInstance().isBookmarked(position)) {
			bookmark.setVisibility(View.VISIBLE);
		}else {
			bookmark.setVisibility(View.GONE);
		}
		TextPaint textPaint = textView.getPaint();
		// Both branches reset size and bold, so a recycled cell that was the current page does not
		// stay enlarged.
		if(position==PdfReaderController.getInstance().getCurrentPageIndex()) {
			textView.setTextSize(18*Settings2.density);
			textPaint.setFakeBoldText(true);
		} else {
			textView.setTextSize(12*Settings2.density);
			textPaint.setFakeBoldText(false);
		}
		// Both the slot and the bitmap it refers to must be non-null before the bitmap can be used
		// as the background.
		if ((gallery.pageRefs[position] != null) && (gallery.pageRefs[position].get() != null)) {
			textView.setBackgroundDrawable(new BitmapDrawable((Bitmap) gallery.pageRefs[position].get()));
		} else {
			// 缩略图尚未生成，异步请求后先显示白底
			gallery.pageSource.loadThumbnail(this,position,new ThumbnailLoadCallback(this, position),-1.0F, null,2);
			textView.setBackgroundColor(Color.WHITE);
		}
		textView.setText(Integer.toString(pageno));
		return view;
	}
}
