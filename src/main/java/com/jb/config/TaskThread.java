/*
 * Thread that runs a given Runnable once, then drops its reference to it.
 */
package com.jb.config;

final class TaskThread extends Thread {
	
	private Runnable task = null;
	
	public TaskThread(Runnable task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		if (task != null) {
			task.run();
			task = null;
		}
	}
}
