/*
 * Sorts books by their initial key, kept in coverUrl and computed on demand by PinyinHelper from
 * the first character of path. sortByPinyin inserts each book into a growing list at the place
 * findInsertPosition picks by bisecting with compareKeys. insertFirstElement then takes out the
 * seed element and reinserts it before the first greater key. A non-empty input list is not
 * reordered, though its coverUrl fields get filled in.
 */
package com.jb.ui.page.bookcase;

import com.jb.data.BookRecord;
import com.soltavan.Util.Hanyu.PinyinHelper;

import java.util.ArrayList;

/**
 * 书名排序
 */
public final class PinyinSorter {
	/**
	 * 二分插入法，先整理出首字母求出再比较首字母来调节有序集合
	 */
	private static int findInsertPosition(ArrayList bookSet, String f) {
		int i = 0, n = bookSet.size();
		int mid = (i + n) / 2;
		
		BookRecord book0 = (BookRecord)bookSet.get(0);
		if (book0.coverUrl == null) {
			book0.coverUrl = PinyinHelper.getInstance().computeInitial(
					((BookRecord)bookSet.get(0)).path.substring(0, 1));
		}
		if (n == 1) {
			switch (compareKeys(book0.coverUrl.toCharArray(), f.toCharArray())) {
			case 0:
				return 1; // Bigger than the first, insert after it
			case 1:
				return 1; // Equal to the first, insert after it
			case 2:
				return 0; // Smaller than the first, insert before the first
			}
		} else if (n == 2) {
			if (compareKeys(book0.coverUrl.toCharArray(), f.toCharArray()) == 2) {
				return 0; // Insert before the first
			}

			BookRecord book1 = (BookRecord)bookSet.get(1);
			if (book1.coverUrl == null) {
				book1.coverUrl = PinyinHelper.getInstance().computeInitial(
						((BookRecord)bookSet.get(1)).path.substring(0, 1));
			}
			switch (compareKeys(book1.coverUrl.toCharArray(), f.toCharArray())) {
			case 0:
				return 2;
			case 1:
				return 1;
			case 2:
				return 1;
			}
		}

		while (true) {
			// The range has shrunk to one slot, and only this path releases the converter, e.g.
			// keys a, c, e, g with f = "d": mid 2 (e > d) sets n to 2, mid 1 (c < d) sets i to 1,
			// then mid 1 == i returns 2.
			if (mid == i || mid == n) {
				if(PinyinHelper.converter != null){
					PinyinHelper.converter.release();
					PinyinHelper.converter = null;
				}
				return mid + 1;
			}

			String m;

			BookRecord bookMid = (BookRecord)bookSet.get(mid);
			if (bookMid.coverUrl == null) {
				bookMid.coverUrl = PinyinHelper.getInstance().computeInitial(
						((BookRecord)bookSet.get(mid)).path.substring(0, 1));
			}
			m = bookMid.coverUrl;
			switch (compareKeys(m.toCharArray(), f.toCharArray())) {
				case 0:
					i = mid;
					mid = (mid + n) / 2;
					break;
				case 1:
					// An equal key goes right after the match.
					return mid + 1; // insert after the mid
				case 2:
					n = mid;
					mid = (mid + i) / 2;
					break;
			}
		}
	}

	/**
	 * 比较两个首字母键，首字符大写字母按小写比较
	 *
	 * @return int 0: c1 < c2, 1: 相等, 2: c1 > c2
	 */
	private static int compareKeys(char[] c1, char[] c2) {
		// 转为小写

		if (((int) c1[0]) >= (int) 'A' && ((int) c1[0]) <= (int) 'Z') {
			// Only the first character is folded to lower case; the arrays come from toCharArray,
			// so the key strings stay unchanged.
			c1[0] += 32;
		}
		if (((int) c2[0]) >= (int) 'A' && ((int) c2[0]) <= (int) 'Z') {
			c2[0] += 32;
		}

		// Keys are compared on at most six characters; a key that is a prefix of the other counts
		// as smaller.
		for (int i = 0; i < 6; i++) { // 只比较前6位

			if (i == c1.length && i == c2.length)
				return 1; // Two keys euqal
			if (i == c1.length)
				return 0; // Key1 < Key 2
			if (i == c2.length)
				return 2; // Key1 > Key 2
			if (c1[i] > c2[i]) {
				return 2; // Key1 > Key 2
			}
			if (c1[i] < c2[i]) {
				return 0;// Key1 < Key 2
			}
		}

		return 1; // Two keys equal
	}

	private static PinyinSorter instance;

	/**
	 * 唯一实例
	 * @return
	 */
	public static PinyinSorter getInstance() {
		if (instance == null) {
			instance = new PinyinSorter();
		}
		return instance;
	}

	/**
	 * 册子排序
	 *
	 * @param list
	 *            ArrayList
	 * @return ArrayList
	 */
	public static ArrayList sortByPinyin(ArrayList list) {
		if (list.size() != 0) {
			ArrayList sorted = new ArrayList(list.size());

			for (int i = 0; i < list.size(); i++) {
				BookRecord book = (BookRecord)list.get(i);

				// The first book is added without a comparison; its key is computed later when
				// findInsertPosition reads element 0.
				if (sorted.size() == 0) {
					sorted.add(book);
				} else {
					if (book.coverUrl == null) {
						book.coverUrl = PinyinHelper.getInstance().computeInitial(book.path.substring(0, 1));
					}
					sorted.add(findInsertPosition(sorted, book.coverUrl), book);
				}
			}

			return insertFirstElement(sorted);
		}
		return list;
	}

	private static ArrayList insertFirstElement(ArrayList bookSet) {
		BookRecord insertee = (BookRecord)bookSet.get(0);
		if (insertee.coverUrl == null) {
			insertee.coverUrl = PinyinHelper.getInstance().computeInitial(insertee.path.substring(0, 1));
		}

		bookSet.remove(0);

		for (int i = 0; i < bookSet.size(); i++) {
			String m = ((BookRecord)bookSet.get(i)).coverUrl;

			// compareKeys returns 2 when the existing key is greater, so the seed lands before the
			// first greater key, or at the end if none is.
			if (compareKeys(m.toCharArray(), insertee.coverUrl.toCharArray()) > 0) {
				bookSet.add(i, insertee);
				return bookSet;
			}
		}

		bookSet.add(insertee);
		return bookSet;
	}
}
