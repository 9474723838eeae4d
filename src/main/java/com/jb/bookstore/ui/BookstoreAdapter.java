/*
 * Backs the bookstore home list: it holds BookInfo rows built from BookDatabase bookmarks, keeps
 * them in step with the database on add, edit, delete and refresh, and handles taps on rows and on
 * the add button. Rows whose selected flag is true come from type-1 bookmarks or refreshItems and
 * are locked against edit and delete, while the rest are user stores. The author field holds each
 * store's URL and is the key for containsUrl, isLocalItem and removeByUrl. A long press sets
 * selectedIndex, and the menu and dialog listeners this class creates read it later.
 */
package com.jb.bookstore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.cache.BasePage;
import com.jb.bookstore.cache.PageNavigator;
import com.jb.data.BookDatabase;
import com.jb.data.Bookmark;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookstoreList的Adapter
 * 
 */
public final class BookstoreAdapter extends BaseAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	/**
	 * 上下文
	 */
	private static Context context;
	/**
	 * BookStoreList
	 */
	private BookstoreListView listView;
	/**
	 * 书店列表
	 */
	public List items;

	/**
	 * 添加按钮ID.
	 */
	private static int addButtonId = -10000;
	/**
	 * 添加按钮
	 */
	private Button addButton = null;
	/**
	 * 用于请求书店图标.
	 */
	private BasePage imageLoader;
	/**
	 * LayoutInflater，用于创建View.
	 */
	LayoutInflater inflater;
	/**
	 * 当前选中的itemIndex
	 */
	int selectedIndex = -1;

	/**
	 * 构造函数
	 * 
	 * @param listView
	 */

	public BookstoreAdapter(Context ctx, BookstoreListView listView,
			BasePage imageLoader)
	{

		if (items == null)
		{
			items = new ArrayList();
		}
		// context is static, so it holds the context of the most recently built adapter; getView
		// and the toasts use it.
		context = ctx;
		inflater = LayoutInflater.from(Bookstore.getInstance());
		this.listView = listView;
		this.imageLoader = imageLoader;
		this.loadItems(BookDatabase.getInstance().getBookstores());
	}

	/**
	 * 加载书店列表.
	 * 
	 * @param data
	 *            书店列表
	 */
	private void loadItems(ArrayList data)
	{
		if (data != null)
		{
			ArrayList defaultItems = new ArrayList();
			this.items.clear();
			for (int i = 0; i < data.size(); i++)
			{
				Bookmark item = (Bookmark) data.get(i);
				// Type 2 rows are held in defaultItems and appended after all type 1 rows, and
				// other types are dropped. For types [2,1,2,1] the list becomes the two type-1
				// rows in their original order, then the two type-2 rows.
				if (item.type == 2)
				{
					BookInfo book = new BookInfo(this);
					book.selected = false;
					book.index = item.groupId;
					book.title = item.content;
					book.author = item.createdAt;
					book.url = item.note;
					book.cover = StoreResources.itemDefaultCover;
					defaultItems.add(book);
				} else if (item.type == 1)
				{
					BookInfo book = new BookInfo(this);
					book.selected = true;
					book.index = item.groupId;
					book.title = item.content;
					book.author = item.createdAt;
					book.url = item.note;
					book.cover = StoreResources.listDefaultCover;
					// For a type 1 row the note is parsed as JSON for icon and brief, and an
					// empty, null or "null" note is skipped. Bad JSON leaves description and
					// category unset, but the row is still added.
					if (book.url != null && book.url.length() != 0
							&& !book.url.equals("null"))
					{
						try
						{
							JSONObject object = new JSONObject(
									book.url);
							book.description = object.getString("icon");
							book.category = object.getString("brief");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					this.items.add(book);
				}
			}

			for (int i = 0; i < defaultItems.size(); i++)
			{
				this.items.add((BookInfo) defaultItems.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	public static String normalizeUrl(String bookUrl)
	{
		if (bookUrl.startsWith("http") || bookUrl.startsWith("HTTP"))
			return bookUrl;
		return "http://" + bookUrl;
	}

	/**
	 * 删除选中的列表项.
	 */
	public final void deleteSelected()
	{
		// Nothing happens when no row was long-pressed (-1), when the index is past the end, or
		// when the row is locked. Otherwise the database row is deleted by its index before the
		// list entry is removed.
		if (this.selectedIndex == -1 || this.selectedIndex >= this.items.size()
				|| ((BookInfo) this.items.get(this.selectedIndex)).selected)
			return;
		BookDatabase.getInstance().deleteBookstore(
				((BookInfo) this.items.get(this.selectedIndex)).index);
		this.items.remove(this.selectedIndex);
		this.notifyDataSetChanged();
		this.notifyDataSetChanged();
		return;
	}

	/**
	 * 设置添加按钮的事件.
	 * 
	 * @param btn
	 *            添加按钮
	 */
	public final void setAddButton(Button btn)
	{
		this.addButton = btn;
		this.addButton.setId(addButtonId);
		this.addButton.setOnClickListener(this);
	}

	/**
	 * 向列表中添加一个列表项.
	 * 
	 * @param name
	 *            书店名称
	 * @param url
	 *            书店Url
	 */
	public final void addItem(String name, String url)
	{
		// A new user store is unlocked, shows defaultStoreCover and has no icon or note. It is
		// appended at the end, after the default rows.
		BookInfo bookInfo = new BookInfo(this);
		bookInfo.title = name;
		bookInfo.author = url;
		bookInfo.selected = false;
		bookInfo.cover = StoreResources.defaultStoreCover;
		bookInfo.description = null;
		bookInfo.url = null;
		if (this.items != null)
			this.items.add(bookInfo);
		else
		{
			this.items = new ArrayList();
			this.items.add(bookInfo);
		}
		// The database insert runs after the row joins the list, and its return value becomes the
		// row's index, which later updates and deletes use.
		bookInfo.index = BookDatabase.getInstance().insertBookstore(
				new Bookmark(bookInfo.title, bookInfo.author, bookInfo.url));
		this.notifyDataSetChanged();
	}

	/**
	 * 刷新列表.
	 * 
	 * @param newItems
	 *            列表项目
	 */
	public final void refreshItems(ArrayList newItems)
	{
		ArrayList defaultItems = new ArrayList();
		// Unlocked user rows are saved aside and the list is cleared. It is then rebuilt with the
		// new locked rows first and the saved user rows after them.
		for (int i = 0; i < this.items.size(); i++)
		{
			BookInfo item = (BookInfo) this.items.get(i);
			if (!item.selected)
				defaultItems.add(item);
		}
		this.items.clear();

		// BookDatabase.deleteUserBookstores runs once before the loop, and each new bookmark is
		// then written with type byte 1, the type loadItems reads as locked.
		BookDatabase.getInstance().deleteUserBookstores();
		for (int i = 0; i < newItems.size(); i++)
		{
			BookInfo book = new BookInfo(this);
			book.index = ((com.jb.data.Bookmark) newItems.get(i)).groupId;
			book.title = ((com.jb.data.Bookmark) newItems.get(i)).content;
			book.author = ((com.jb.data.Bookmark) newItems.get(i)).createdAt;
			book.selected = true;
			book.url = ((com.jb.data.Bookmark) newItems.get(i)).note;
			book.category = ((com.jb.data.Bookmark) newItems.get(i)).brief;
			book.cover = StoreResources.listDefaultCover;
			book.description = ((com.jb.data.Bookmark) newItems.get(i)).icon;
			this.items.add(book);
			// An icon request goes through imageLoader only when the row has an icon and
			// BasePage.isOfflineMode() returns true. The list view's onImageLoaded later sets the
			// cover on rows whose description equals the loaded URL.
			if (book.description != null && BasePage.isOfflineMode())
			{
				imageLoader.openRequest(book.description, "", (byte) 2);
			}

			BookDatabase.getInstance()
					.insertBookstore(
							new Bookmark(book.index, book.title, book.author,
									book.url, (byte) 1));
		}

		for (int i = 0; i < defaultItems.size(); i++)
		{
			this.items.add((BookInfo) defaultItems.get(i));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 判断Url对应的列表项是否为不可修改的书店.
	 * 
	 * @param url
	 * 
	 *            Url
	 * 
	 * @return 是/否
	 */
	public final boolean isLocalItem(String url)
	{
		// Returns the locked flag of the first row whose URL equals url, or false when no row
		// matches.
		for (int i = 0; i < items.size(); i++)
		{
			BookInfo bookinfo = (BookInfo) items.get(i);
			if (bookinfo.author.equals(url))
			{

				return bookinfo.selected;
			}
		}
		return false;
	}

	/**
	 * 更新选中的书店.
	 * 
	 * @param name
	 *            书店名称
	 * @param url
	 *            书店Url
	 */
	public final void updateSelected(String name, String url)
	{
		// Only an unlocked row is renamed, both in memory and in the database by its index. The
		// list is notified in every case.
		if (selectedIndex < items.size())
		{
			BookInfo item = (BookInfo) items.get(selectedIndex);
			if (!item.selected)
			{
				item.title = name;
				item.author = url;
				BookDatabase.getInstance().updateBookstore(item.index, name,
						url);
			}
		} else
		{
			Toast.makeText(context, "index out of size ", 0);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * 判断是否包含Url.
	 * 
	 * @param url
	 *            Url
	 * 
	 * @return 是/否
	 */
	public final boolean containsUrl(String url)
	{
		// url is the receiver of equals, so a row with a null author never matches, and the first
		// match returns true.
		for (int i = 0; i < items.size(); i++)
		{

			BookInfo b1 = (BookInfo) items.get(i);
			if (url.equals(b1.author))
			{

				return true;// 已经存在此目录
			}
		}
		return false;// 不存在此目录
	}

	/**
	 * 根据Url在列表中删除项.
	 * 
	 * @param url
	 *            Url
	 */
	public final void removeByUrl(String url)
	{
		for (int i = 0; i < items.size(); i++)
		{

			BookInfo b1 = (BookInfo) items.get(i);
			if (b1.author.equals(url))
			{

				BookDatabase.getInstance().deleteBookstore(b1.index);
				items.remove(i);
			} else
			{
				Toast.makeText(context, " NO  ", 0);
			}
		}
		this.notifyDataSetChanged();

	}

	@Override
	public final int getCount()
	{
		return items != null ? items.size() : -1;
	}

	@Override
	public final Object getItem(int position)
	{
		return items != null && items.size() > position ? items.get(position)
				: null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	/**
	 * 动态显示列表中View.
	 * 
	 * @return View
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder;
		View view;
		// A view is built fresh when there is nothing to recycle or the recycled view has no
		// ItemHolder tag. The inflated row is wrapped in a vertical LinearLayout, which carries
		// the holder.
		if (convertView == null
				|| (convertView != null && convertView.getTag() == null))
		{
			holder = new ItemHolder(this);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.ggbookstore_homepage_item_layout, null);

			holder.nameView = (TextView) layout
					.findViewById(R.id.bookstorename);
			holder.coverView = (ImageView) layout
					.findViewById(R.id.bookstorecover);
			root.addView(layout);
			root.setTag(holder);
			view = root;
		} else
		{
			holder = (ItemHolder) convertView.getTag();
			view = convertView;
		}

		// A row without a cover shows listDefaultCover, so a recycled view never keeps the
		// previous row's image.
		holder.nameView.setText(((BookInfo) items.get(position)).title);
		if (
		((BookInfo) items.get(position)).cover!=null)
		{
			holder.coverView.setImageBitmap(((BookInfo) items.get(position)).cover);
		}
		else
		{
		 holder.coverView.setImageBitmap(StoreResources.listDefaultCover);
		}
		holder.position = position;
		return view;
	}

	@Override
	public final void onClick(View v)
	{
		Resources r = Bookstore.getInstance().getResources();
		View view;
		// Only the add button is handled. It opens an empty add-store dialog whose OK goes to
		// AddStoreListener and whose Cancel goes to ShowDialogListener.
		if (v.getId() == addButtonId)
		{
			view = inflater.inflate(
					R.layout.ggbookstore_addstore_dialog, null);
			final EditText input1 = (EditText) view
					.findViewById(R.id.bookStoreName);
			final EditText input2 = (EditText) view
					.findViewById(R.id.bookStoreUrl);
			input1.setInputType(32768);
			input2.setInputType(32768);
			new AlertDialog.Builder(Bookstore.getInstance())
					.setTitle(
							r
									.getString(R.string.bookstore_homepage_dialog_addbookstore))
					.setView(view)
					.setPositiveButton(
							r
									.getString(R.string.bookstore_homepage_dialog_ok),
							new AddStoreListener(this, input1, input2))
					.setNegativeButton(
							r
									.getString(R.string.bookstore_homepage_dialog_cancel),
							new ShowDialogListener(this)).show();
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id)
	{
		if (this.items.get(position) != null)
		{
			PageNavigator.getInstance().openPage(((BookInfo) this.items.get(position)).author,"",(byte)1,((BookInfo) this.items.get(position)).title);
		
		}

	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v,
			int position, long id)
	{
		// selectedIndex is stored first because ActionMenuListener, deleteSelected and
		// updateSelected read it later. Locked rows get no menu, and true is returned either way,
		// so the long press is consumed.
		this.selectedIndex = position;
		if (!((BookInfo) this.items.get(this.selectedIndex)).selected)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Bookstore.getInstance());
			builder.setItems(R.array.action, new ActionMenuListener(this));
			builder.create().show();
		}
		return true;
	}

}
