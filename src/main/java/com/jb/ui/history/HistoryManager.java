/*
 * Keeps a back stack of at most five HistoryItem entries in one lazily created instance, with a
 * static index marking the current entry. push sets the screen orientation from the new entry's
 * type and then appends it, or moves an entry of the same type to the top so each type is kept
 * once. back steps down one entry and discards everything above it. Type 6 passes
 * Settings2.fontStyle to changeOrientation, and every other type passes portrait.
 */
package com.jb.ui.history;

import android.content.pm.ActivityInfo;

import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;
import com.jb.util2.EncodingPreviewer;

/**
 * 历史信息管理
 * 
 */
public final class HistoryManager {
	private static HistoryManager instance = null;

	private EncodingPreviewer stack = new EncodingPreviewer((byte) 0);

	// 当前在栈中的位置
	private static int index = -1;

	public static HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	private void checkSlot(int i, HistoryItem poppedHi) {
		// 旧的类型
		final byte oldType = ((HistoryItem) stack.get(i)).getType();
		if (oldType == poppedHi.getType()) {
		}
	}

	public final HistoryItem findByType(int type) {
		for (int i = 0; i < stack.size(); i++) {
			HistoryItem hi = (HistoryItem) stack.get(i);
			if (hi.getType() == type) {
				return hi;
			}
		}
		return null;
	}

	public final void push(HistoryItem hi) {
		GOBook.getInstance();
		if (GOBook.mainScreen.isShown()) {
			if (hi.getType() == 6) {
				GOBook.getInstance().changeOrientation(Settings2.fontStyle, true);
			} else {
				GOBook.getInstance().changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
			}

		}
		// An entry of the same type is removed and hi is appended and made current, so the stack
		// size stays the same.
		for (int i = 0; i < stack.size(); i++) {// 判断栈中的位置
			if (stack.get(i) != null && ((HistoryItem) stack.get(i)).getType() == hi.getType()) {
				stack.remove(i);
				stack.add(hi);
				index = stack.size() - 1;
				return;
			}
		}
		// When entries lie beyond index they are dropped first. For example, index 2 with size 5
		// trims to three entries, appends hi, and moves index to 3.
		if (index < 4) {// 没有超出截面值
			if (stack.size() > index + 1) {// 该处表示后退之后执行操作
				final int j = index + 1;
				for (int i = j; i < stack.size(); i++) {
					checkSlot(i, hi);
				}
				stack.removeRange(index + 1, 5);
			}// 清空当前位置之后的数据
			stack.add(hi);

			index++;// 指向当前栈中数据的位置

		} else {// 达到截面值
			// At index 4 the stack is full, so the oldest entry is dropped and hi is appended
			// while index keeps pointing at the top.
			checkSlot(0, hi);
			stack.remove(0);
			stack.add(hi);
		}
	}

	/**
	 * Moves the first type-2 entry to the top without changing index, and returns false when there
	 * is none.
	 */
	public final boolean removeFirstTypeTwo() {
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i) != null) {
				HistoryItem poppedHi = (HistoryItem) stack.get(i);
				if (poppedHi.getType() == 2) {
					stack.remove(i);
					stack.add(poppedHi);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null while the stack is empty or cleared, which is when index is -1.
	 */
	public final HistoryItem current() {
		if (index >= 0 && index < stack.size()) {
			return (HistoryItem) stack.get(index);
		}
		return null;
	}

	public final HistoryItem back() {
		// Returns null at index 0, so the bottom entry is never popped. Everything above the new
		// current entry is discarded, so there is no forward history. The orientation is then set
		// from the new entry's type, with no main-screen check here.
		if (index > 0 && stack.size() > index - 1) {
			HistoryItem hi;

			index--;// 指向当前栈中数据的位置

			stack.removeRange(index + 1, stack.size());

			hi = (HistoryItem) stack.get(index);

			// 切换横竖屏
			if (hi.getType() == 6) {
				GOBook.getInstance().changeOrientation(Settings2.fontStyle, true);
			} else {
				GOBook.getInstance().changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
			}
			return hi;
		}
		return null;
	}

	public final void removeTypeSix() {
		for (int i = 0; i < stack.size(); i++) {
			HistoryItem hi = (HistoryItem) stack.get(i);
			if (hi != null && hi.getType() == 6) {
				final int jFlag = i;
				while (true) {
					stack.remove(jFlag);
					break;
				}
				// Stays on the element that shifted into the removed slot, so adjacent type-6
				// items are all removed. index moves down when an entry at or below it is removed.
				if (i <= index && (index > 0 || stack.size() == 0)) {
					index--;
				}
				i--;
			}
		}
	}

	public final void clear() {
		stack.clear();
		index = -1;
	}
}
