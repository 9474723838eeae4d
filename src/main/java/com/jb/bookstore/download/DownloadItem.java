/*
 * Holds one download task's row data (string task key, numeric slot, byte counts, state code,
 * progress percent and label, and a resumable flag) for the list adapters to fill and read.
 */
package com.jb.bookstore.download;

public final class DownloadItem {
	private int taskId;
	private String taskKey;
	private long downloadedSize;
	private long totalSize;
	private String fileName;
	private int order;
	private String progressText;
	private int state;
	private String url;
	private int progress;
	private boolean resumable;
	/**
	 * Returns the string task key (taskKey), not the int field named taskId; that int is read and
	 * written through getSlot and setSlot.
	 */
	public final String getTaskId() {
		return taskKey;
	}
	public final void setSlot(int taskId) {
		this.taskId = taskId;
	}
	public final void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	public final void setTaskId(String taskId) {
		this.taskKey = taskId;
	}
	public final int getSlot() {
		return taskId;
	}
	public final void setUrl(String url) {
		this.url = url;
		// parse file name from url
		int pos = url.lastIndexOf("/");
		String fileName = url;
		if (pos != -1){
			fileName = url.substring(pos + 1);
		}
		this.fileName = fileName;
	}
	public final long getDownloadedSize() {
		return downloadedSize;
	}
	public final void setOrder(int order) {
		this.order = order;
	}
	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public final void setProgressText(String progressText) {
		this.progressText = progressText;
	}
	public final void setState(int state) {
		this.state = state;
	}
	public final long getTotalSize() {
		return totalSize;
	}
	public final void setProgress(int progress) {
		this.progress = progress;
	}
	public final String getFileName() {
		return this.fileName;
	}
	/**
	 * Only the int 1 sets the flag; any other value, including 0 or -1, clears it.
	 */
	public final void setResumable(int resumable) {
		if (resumable == 1)
			this.resumable = true;
		else
			this.resumable = false;
	}
	public final int getOrder() {
		return order;
	}
	public final int getState() {
		return state;
	}
	public final String getUrl() {
		return url;
	}
	public final int getProgress() {
		return progress;
	}
	public final String getProgressTextValue() {
		return progressText;
	}
	public final boolean isResumable() {
		return resumable;
	}
	
	

}
