/*
 * Receives the outcome of an HttpTask: a readable response or a failure.
 */
package com.jb.config;

public interface RequestCallback {
	public void onResponse(HttpTask httpTask);
	
	public void onError(HttpTask httpTask);
}
