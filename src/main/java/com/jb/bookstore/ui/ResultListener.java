package com.jb.bookstore.ui;

/**
 * 结果监听接口
 * 
 */
public interface ResultListener
{

	/**
	 * 事件回调方法
	 * 
	 * @param info
	 *            异步返回结果
	 * @param type
	 *            结果类型
	 */
	public void onEvent(Object info, byte type);

	/**
	 * 网络图片回调响应
	 * 
	 * @param url
	 *            URL
	 * @param data
	 *            图片数据
	 */
	public void onImageLoaded(String url, byte[] data);

}
