/*
 * Holds what DownloadTask needs to open a transfer. Mode 0 keeps the given fileName, while mode 1
 * takes the name from the server response and writes it back here.
 */
package com.jb.download;

import java.io.File;

public final class DownloadRequest {
	public String url = "";
	public String fileName = "";
	public String tempPath = "";
	public int mode = 0;
	public int startOffset = 0;
	public File saveDir;

	public DownloadRequest(String url, File savePath, String fileName,
			String tempPath, int offset, int mode) {
		this.url = url;
		saveDir = savePath;
		this.fileName = fileName;
		startOffset = offset;
		this.tempPath = tempPath;
		this.mode = mode;
	}

}
