/*
 * Static queue that runs up to three HttpTasks at once, each on its own TaskThread; when a task
 * ends it calls onRequestFinished and startNext to pull the next one.
 */
package com.jb.config;

import java.util.ArrayList;

public final class RequestQueue {
	private static int runningCount;
	
	private static Request runningRequest;
	
	private static ArrayList pendingRequests = new ArrayList(3);
	
	public static int statusCode;
	
	public static void startNext() {
		// Starts at most one request per call, taking the oldest pending one first.
		if (pendingRequests.size() > 0 && runningCount < 3) {
			Request request = null;
			try {
				request = (Request) pendingRequests.remove(0);
			} catch (IndexOutOfBoundsException ioobe) {
				// do nothing
			}
			runningRequest = request;
			HttpTask httpTask = new HttpTask(request);
			TaskThread taskThread = new TaskThread(httpTask);
			taskThread.start();
			runningCount += 1;
		}
	}
	
	public static void enqueue(Request request) {
		boolean exist = false;
		// Only pending requests are compared, so a URL that is already running can be queued
		// again.
		for (int i = 0; i < pendingRequests.size(); i++ ) {
			if (((Request) pendingRequests.get(i)).url.equals(request.url)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			pendingRequests.add(request);
			startNext();
		}
	}
	
	public static void onRequestFinished() {
		runningCount -= 1;
		if (runningCount < 0) {
			runningCount = 0;
		}
	}
}
