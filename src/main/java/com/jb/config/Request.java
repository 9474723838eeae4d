/*
 * Describes one queued HTTP call: target URL, a caller-defined type code, an optional body that
 * makes it a POST, and the callback notified when it ends.
 */
package com.jb.config;

public final class Request {
	String url = null;
	
	RequestCallback callback;
	
	byte[] body = null;
	
	public byte type;
	
	private int retryCount = 1;
	
	private boolean running = false;
	
	private int bytesReceived = 0;
	
	private int totalBytes = 0;
	
	public Request(String url, byte type, byte[] body, RequestCallback callback) {
		this.url = url;
		this.body = body;
		this.callback = callback;
		this.type = type;
	}
}
