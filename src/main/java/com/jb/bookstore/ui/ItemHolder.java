/*
 * Holds the name and cover views of one home-list row; getView stores it as the row's tag so a
 * recycled row skips the view lookups.
 */
package com.jb.bookstore.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Booststore主页面ListView每一Item所包含的组件
 * 
 */
final class ItemHolder
{
	/**
	 * 书店显示名称TextView
	 */
	TextView nameView;
	/**
	 * 书店最上方图像
	 */
	ImageView coverView;
	private BookstoreAdapter adapter;
	/**
	 * Item坐标位置
	 */
	public int position;

	/**
	 * 构造函数
	 * 
	 * @param adapter
	 *            该Item对应的BookstoreAdapter
	 */
	ItemHolder(BookstoreAdapter adapter)
	{
		this.adapter = adapter;
		// Stays -1 until getView binds the holder to a row.
		this.position = -1;
	}
}
