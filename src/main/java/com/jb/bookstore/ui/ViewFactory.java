/*
 * Turns a loaded catalog object into a view. createView makes a TypeListView with a
 * TypeListAdapter for a Feed, calls createPage for an Entry, and returns null for anything else.
 * createPage inflates the detail layout, fills the cover, title, author, size, summary and link
 * texts from the entry, and makes the page the listener of its download button and links. The
 * BasePage passed in becomes the page's downloader and is used to request the thumbnail.
 */
package com.jb.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.opds.model.Content;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Feed;
import com.jb.gobook.R;

/**
 * 构建一个View，书店的View可能是一个List列表，也可能是一个单独的页面
 * 
 * 
 */
public final class ViewFactory
{
	/**
	 * 创建书籍详情页面
	 * 包括封面、书名、作者、大小、简介等
	 * 
	 * @return 一个完整的view
	 */
	private static View createPage(Entry book,BasePage m_Cache)
	{
		IntroductionPage page;
		if (book == null)
		{
			return null;
		} else
		{
			// 跳转到新的详情页面
			page = new IntroductionPage(Bookstore.getInstance());
			LayoutInflater inflater = (LayoutInflater) Bookstore.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The page used from here on is the one inflated from the layout, not the instance
			// created above, and it is its own touch listener.
			page = (IntroductionPage) inflater.inflate(R.layout.ggbookstore_introduction_page_layout, null);
			page.setOnTouchListener(page);
			ImageView cover = (ImageView) page.findViewById(R.id.bookimg);
			TextView title = (TextView) page.findViewById(R.id.bookname);
			TextView author = (TextView) page.findViewById(R.id.bookauthor);
			TextView bookSize = (TextView) page.findViewById(R.id.booksize);
			Button actionButton = (Button) page.findViewById(R.id.download);
			TextView refbook = (TextView) page.findViewById(R.id.somelinkrefbook);
			TextView refauthor = (TextView) page.findViewById(R.id.somelinkrefauthor);
			Resources r = Bookstore.getInstance().getResources();
			refbook.setText(Html.fromHtml("<u>" + r.getString(R.string.bookstore_homepage_aboutauthorbook) + "</u>"));
			refauthor.setText(Html.fromHtml("<u>" + r.getString(R.string.bookstore_homepage_aboutbook) + "</u>"));
			page.book = book;
			page.downloader = m_Cache;
			page.actionButton = actionButton;
			page.cover = cover;
			// Every page starts with cover1. refreshButton runs only after book, downloader,
			// actionButton and cover are set on the page.
			cover.setImageBitmap(StoreResources.cover1);
			page.refreshButton();
			if (book.getThumbnailLink() != null && book.getThumbnailLink().href != null)
			{
				// The thumbnail is requested only when the entry has a thumbnail link with an href
				// and BasePage.isOfflineMode() returns true.
				if(BasePage.isOfflineMode())
				{
					m_Cache.openRequest(book.getThumbnailLink().href ,"",(byte) 2);
				}
			}
			if (book.title != null)
				 title.setText(book.title);
			
			// The author text joins the type of every Content in book.contents with no separator,
			// so types "A" and "B" give "AB". An empty result leaves the label with its layout
			// text.
			String auther="";
			if(book.contents!=null)
			{
				for(int i=0;i<book.contents.size();i++)
				{
					auther+=((Content)book.contents.get(i)).type;
				}
			}
			if (!auther.equals(""))
				author.setText(r.getString(R.string.bookstore_homepage_author)
											+ "：" +auther);
			// The size label shows book.source after the size prefix, and only when source is set.
			if(book.source!=null)
				bookSize.setText(r.getString(R.string.bookstore_homepage_size)
											+"："+ book.source);
			actionButton.setOnClickListener(page);
			TextView intrText = (TextView) page.findViewById(R.id.summary);
			// The summary box uses published first, then summary, and falls back to a fixed
			// no-summary string.
			if (book.published != null)
				intrText.setText(book.published);
			else if (book.summary != null)
				intrText.setText(book.summary);
			else
				intrText.setText(r.getString(R.string.bookstore_introduction_nojianjie));

			// These are the same views found as refauthor and refbook above, so the texts set here
			// replace the underlined ones. The page handles clicks on both.
			TextView refBookAuthor = (TextView) page.findViewById(R.id.somelinkrefauthor);
			refBookAuthor.setText(r
											.getString(R.string.bookstore_xml_introduction_refbookaboutauthor));
			refBookAuthor.setOnClickListener(page);
			TextView other = (TextView) page
					.findViewById(R.id.somelinkrefbook);
			other.setText(	r.getString(R.string.bookstore_xml_introduction_refbook));
			other.setOnClickListener(page);

			return page;
		}

	}


	public static View createView(Object data, BasePage m_Cache)
	{
		View view = null;
		if (data instanceof Feed)
		{
			final Feed rootItem = (Feed) data;
			LayoutInflater inflater = (LayoutInflater) Bookstore.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TypeListView list = (TypeListView) inflater.inflate(R.layout.ggbookstore_listview_layout, null);
			view = list;
			list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			list.setBackgroundColor(Color.parseColor("#c3c9cd"));
			list.setCacheColorHint(Color.parseColor("#00000000"));
			// The adapter is the list's item click and long-click listener, the list is its own
			// scroll listener, and setTypeAdapter also hands the adapter to the list.
			TypeListAdapter adapter = new TypeListAdapter(Bookstore.getInstance(), rootItem, m_Cache, list);
			list.setOnItemClickListener(adapter);
			list.setOnItemLongClickListener(adapter);
			list.setVerticalScrollBarEnabled(false);
			list.setDivider(StoreResources.lineDrawable);
			list.setDividerHeight(2);
			list.setOnScrollListener(list);
			list.setTypeAdapter(adapter);
		} else if (data instanceof Entry)
		{
			final Entry book = (Entry) data;
			view = createPage(book, m_Cache);
		} 
		// view stays null when data is neither a Feed nor an Entry.
		return view;
	}
}
