/*
 * Sorts BookInfo items by a key cached in each item's sourceName, which is the value
 * PinyinHelper.computeInitial returns for the first title character. sortByPinyin builds a new
 * list by insertion, using insertionIndex to bisect for each position and comparePinyin to order
 * keys. insertFirstSorted then places the list's head, which bisection cannot move once three or
 * more items are present. Keys are computed lazily and written back into the input items, so
 * titles must be non-empty.
 */
package com.jb.ui.importer;

import com.jb.data.BookInfo;
import com.soltavan.Util.Hanyu.PinyinHelper;

import java.util.ArrayList;

/**
 * 拼音排序算法
 */
public final class PinyinSorter {
	private static PinyinSorter instance = null;

	public static PinyinSorter getInstance() {
		if (instance == null) {
			instance = new PinyinSorter();
		}
		return instance;
	}

	/**
	 * 按拼音排序
	 */
	public static ArrayList sortByPinyin(ArrayList srcArrayList) {
		ArrayList newArrayList = new ArrayList(srcArrayList.size());
		ArrayList returnArrayList = null;
		for (int i = 0; i < srcArrayList.size(); i++) {
			BookInfo a = (BookInfo) srcArrayList.get(i);
			// 检测是否是第一个元素
			if (newArrayList.size() == 0) {
				// 第一个元素,直接加入
				newArrayList.add(a);
				continue;
			} // if

			// 首字母的拼音
			if (a.sourceName == null) {
				a.sourceName = PinyinHelper.getInstance().computeInitial(
						a.getTitle().substring(0, 1));
			}
			// 将当前元素插入正确的位置
			newArrayList.add(insertionIndex(newArrayList, a.sourceName), a);
		} // for
		returnArrayList = insertFirstSorted(newArrayList);

		return returnArrayList;
	}

	/**
	 * 查找插入位置
	 */
	private static int insertionIndex(ArrayList array, String ele) {
		int size = array.size();
		int middle = (size + 0) / 2;
		int result = -1; // 比较结果
		int left = 0; // 最小位置
		int right = size; // 最大位置
		// 初始化判断
		if (((BookInfo) array.get(0)).sourceName == null) {
			((BookInfo) array.get(0)).sourceName = PinyinHelper.getInstance()
					.computeInitial(((BookInfo) array.get(0)).getTitle().substring(0, 1));
		}
		// With one item, ele goes at 0 only if the existing key is larger, and at 1 otherwise.
		if (size == 1) {
			// 只有一个元素时，直接比较
			result = comparePinyin(
					((BookInfo) array.get(0)).sourceName.toCharArray(),
					ele.toCharArray());
			if (result == 0) {
				return 1;
			} // if

			if (result == 2) {
				return 0;
			} // if

			if (result == 1) {
				return 1;
			} // if
		} // if

		if (size == 2) {
			// 只有两个元素，直接比较
			result = comparePinyin(
					((BookInfo) array.get(0)).sourceName.toCharArray(),
					ele.toCharArray());
			if (result == 2) {
				return 0;
			} // if

			if (((BookInfo) array.get(1)).sourceName == null) {
				((BookInfo) array.get(1)).sourceName = PinyinHelper.getInstance()
						.computeInitial(
								((BookInfo) array.get(1)).getTitle().substring(0, 1));
			}
			result = comparePinyin(
					((BookInfo) array.get(1)).sourceName.toCharArray(),
					ele.toCharArray());
			if (result == 0) {
				return 2;
			} // if

			if (result == 2) {
				return 1;
			} // if

			if (result == 1) {
				return 1;
			} // if
		}// 对折法进行位置判断
		// Bisection keeps left at a smaller key and right at a larger one until middle meets
		// either. For example, with keys a, c, e, g and ele f: middle 2 (e<f) sets left to 2 and
		// middle to 3; g>f then sets right to 3 and middle to 2, which equals left, so 3 is
		// returned. Since middle+1 is at least 1, index 0 is never chosen here.
		while (true) {
			// 因中间和最开始的位置相同则退出，中间和最后的位置相同也退出
			if (middle == left || middle == right) {
				break;
			}

			if (((BookInfo) array.get(middle)).sourceName == null) {
				((BookInfo) array.get(middle)).sourceName = PinyinHelper
						.getInstance().computeInitial(
								((BookInfo) array.get(middle)).getTitle()
										.substring(0, 1));
			} // if
			result =

			comparePinyin(((BookInfo) array.get(middle)).sourceName.toCharArray(),
					ele.toCharArray());
			if (result == 0) {
				// middle对应的字符比ele小，更新left为当前位置
				left = middle;
				middle = (middle + right) / 2;
				continue;
			} // if

			if (result == 2) {
				// 如果middle对应的字符比ele大的话
				right = middle;
				middle = (left + middle) / 2;
				continue;
			} // if

			if (result == 1) {
				// 相同则插入到middle之后
				return middle + 1;
			} // if
		} // while

		// 关闭字符转换器
		if (PinyinHelper.converter != null) {
			PinyinHelper.converter.release();
			PinyinHelper.converter = null;
		}
		return middle + 1;
	}

	/**
	 * 将第一个元素插入到正确的位置
	 */
	private static ArrayList insertFirstSorted(ArrayList array) {
		// 将数组的第一个元素插入到正确的位置
		// 数组为空退出
		if (array.size() == 0)
			return array;

		// Moves the head before the first item whose key is equal or larger (comparePinyin result
		// 1 or 2), or to the end if there is none.
		BookInfo tmp = (BookInfo) array.get(0);
		array.remove(0);
		for (int i = 0; i < array.size(); i++) {
			if (comparePinyin(
					((BookInfo) array.get(i)).sourceName.toCharArray(),
					tmp.sourceName.toCharArray()) > 0) {
				array.add(i, tmp);

				return array;
			}// if
		}// for
		array.add(tmp);
		return array;
	}

	/**
	 * 比较拼音
	 * 
	 * @param first 第一个拼音
	 * @param second 第二个拼音
	 * @return 0代表前面的小 1代表相同 2代表前面的大
	 */
	private static int comparePinyin(char[] first, char[] second) {
		// Keys must be non-empty, since index 0 is read before any length check. Only the first
		// character is lowercased, on the toCharArray copies, and at most six characters are
		// compared. A shorter prefix sorts first, so ab comes before abc, and Ab against ac gives
		// 0.
		int retCompare = 1; // 比较结果，默认两个相同
		// 转小写
		if (first[0] > '@' && first[0] < '[') {
			first[0] = (char) (first[0] + 32);
		} // if
		if (second[0] > '@' && second[0] < '[') {
			second[0] = (char) (second[0] + 32);
		} // if

		for (int i = 0; i < 6; i++) {
			// 第一步先判断两个的长度是否相同
			if (i == first.length && i == second.length) {
				retCompare = 1;
				break;
			} // if

			// 如果前面的数组少被说明是小的可以检测到啊~
			if (i == first.length) {
				return 0;
			} // if

			if (i == second.length) {
				return 2;
			} // if

			if (first[i] > second[i]) {
				// 被比较字符大
				return 2;
			} else if (first[i] < second[i]) {
				return 0;
			}// else if
		}// for

		return retCompare;
	}
}
