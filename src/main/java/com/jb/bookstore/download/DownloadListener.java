/*
 * Callbacks that a download task reports to: start, stop, error with its URL, and completion.
 */
package com.jb.bookstore.download;

public interface DownloadListener
{
	public void onStart();

	public void onStop();

	public void onError( String error, String url );

	public void onComplete( String url );
}
