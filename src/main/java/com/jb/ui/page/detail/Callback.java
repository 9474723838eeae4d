package com.jb.ui.page.detail;

/**
 * 菜单回调
 *
 */
public interface Callback {
	/**
	 * 确定
	 */
	public void onConfirm();

	/**
	 * 选择菜单项
	 * @param choice 选择的菜单项
	 */
	public void onSelect(int choice);
}
