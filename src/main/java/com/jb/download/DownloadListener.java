/*
 * Receives byte progress, completion with file name and extension, and stops with the resume
 * offset.
 */
package com.jb.download;

public abstract interface DownloadListener {
	public abstract void onProgress(int progress);

	public abstract void onFinished(String fileName, String extension);

	public abstract void onStopped(int resumeOffset);
}
