/*
 * Runs one HTTP download on its own thread into directory plus fileName, recording end position,
 * resumability, content type and progress in DownloadDb. run sends a ranged request and uses the
 * response code and the stored resume flag to decide whether to keep the file or restart at byte
 * 0. It then copies the stream in chunks until expectedLength or cancel, and reports the outcome
 * through the listener list. status starts at -1, becomes 0 in run, and ends at 1 after cancel, 2
 * after a full file, or 3 after a short file, a vanished file or an exception.
 */
package com.jb.bookstore.download;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public final class DownloadThread extends Thread {

	private DownloadDb database;
	private long startPosition = 0L;
	private long expectedLength = 0L; // should be zero if is the first time, otherwise some values
	private List listeners;
	private HttpURLConnection connection;
	private int status = -1;
	private File file = null;
	private String key;
	private long contentLength;
	private boolean cancelled;
	private URL url;
	private String directory;
	private String fileName;
	
	public DownloadThread(String taskId, List listeners, long startPosition, long expectedLength, DownloadDb db, String directory, String fileName) {
		this.database = db;
		this.startPosition = startPosition;
		this.expectedLength = expectedLength;
		this.listeners = listeners;
		this.key = taskId;
		this.fileName = fileName;
		this.directory = directory;
		
	}

	/**
	 * Only configures the request; the Range header starts at startPosition clamped to zero, so
	 * this must be called again whenever startPosition changes.
	 */
	private void openConnection() throws IOException {
		connection = (HttpURLConnection) this.url.openConnection();
		connection.setRequestProperty("User-Agent","Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008092510 Ubuntu/8.04 (hardy) Firefox/3.0.3"); 
		connection.setRequestProperty("GET", "/down.zip HTTP/1.1");
		connection.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*"); 
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);
		connection.setRequestProperty("Range", "bytes=" + Math.max(0, this.startPosition) + "-");
		connection.setAllowUserInteraction(true);
	}

	public final int getStatus() {
		return this.status;
	}

	/**
	 * Adds the listener unless an equal one is already in the list, returning false for a
	 * duplicate. It mutates the list passed to the constructor.
	 */
	public final boolean addListener(DownloadListener listener) {
		boolean success = true;
		Iterator iter = this.listeners.iterator();
		while (iter.hasNext()) {
			DownloadListener l = (DownloadListener) iter.next();
			if (l.equals(listener)) {
				success = false;
				break;
			}
		}
		if (success) {
			this.listeners.add(listener);
		}
		return success;
	}

	public final List getListeners() {
		return this.listeners;
	}

	public final String getKey() {
		return this.key;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final long getContentLength() {
		return this.contentLength;
	}

	public final long getStartPosition() {
		return this.startPosition;
	}

	public final void saveToDatabase() {
		database.deleteTask(this.key);
	}

	/**
	 * The path is a plain concatenation, so directory must end with a separator.
	 */
	public final void deleteFile(){
		File file = new File(directory + fileName);
		if(file.isFile()){
			if(file.exists())file.delete();
		}
	}
	
	
	@Override
	public final void run() {
		RandomAccessFile raf = null;
		InputStream is = null;
		try {
			this.status = 0;
			int count = listeners.size();
			for (int i = 0; i < count; i ++) {
				((DownloadListener) listeners.get(i)).onStart();
			}
			this.url = new URL(key);
			openConnection();
			int response = this.connection.getResponseCode();
			String fullPath = directory + fileName;
			file = new File(fullPath);

			boolean canResume = false;
			// Only the first row for this url is read; a value of 1 in column 6 means an earlier
			// response was resumable.
			Cursor cursor = this.database.queryByUrl(key);
			while (cursor.moveToNext()) {
				int resumeFlag = cursor.getInt(6);
				if (resumeFlag == 1) {
					canResume = true;
					Log.v("download","canResume");
				}
				break;
			}
			cursor.close();
			
			// A 200 with no stored resume flag records the task as non-resumable, and a 206
			// records it as resumable. A 200 after a stored flag leaves the record unchanged.
			if (response == HttpURLConnection.HTTP_OK && !canResume){
				database.updateResumable(key, false);
			} else if (response == HttpURLConnection.HTTP_PARTIAL) {
				database.updateResumable(key, true);
			}

			// a new or reset file needs a fresh connection
			boolean resetStartPos = false;
			// A missing file, or a 200 meaning the range was ignored, restarts writing at byte 0.
			// The connection is then reopened so the Range header starts from 0.
			if (!file.exists()) {
				resetStartPos = true;
				contentLength = this.connection.getContentLength();
				startPosition = 0;
				file.createNewFile();
			} else if (response == HttpURLConnection.HTTP_OK) {
				resetStartPos = true;
				startPosition = 0;
				file.delete();
				file.createNewFile();
			}

			if (resetStartPos) {
				this.connection.disconnect();
				openConnection();
			}

			// getContentLength gives -1 when the server sends no length.
			contentLength = this.connection.getContentLength();
			//first time request new file
			if (expectedLength == 0) {
				// Stores the length as the end position, plus a type code taken from the
				// extension: epub 1, pdf 2, fb2 3, txt 5, anything else -1. For example "book.FB2"
				// gives 3, because matching ignores case.
				this.database.updateEndPos(key, contentLength);
				int contentType = -1;
				String fileName = this.fileName;
				int pos = fileName.lastIndexOf('.');
				if (pos != -1) {
					String extension = fileName.substring(pos + 1);
					if (extension.equalsIgnoreCase("epub"))
						contentType = 1;
					else if (extension.equalsIgnoreCase("fb2"))
						contentType = 3;
					else if (extension.equalsIgnoreCase("pdf"))
						contentType = 2;
					else if (extension.equalsIgnoreCase("txt"))
						contentType = 5;
				}
				this.database.updateType(key, contentType);
				expectedLength = contentLength;
			}

			raf = new RandomAccessFile(file, "rw");
			raf.seek(startPosition);
			// if response code isn't 200 or 206, close the file and the connection
			if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
				raf.close();
				this.connection.disconnect();
			}
			is = this.connection.getInputStream();

			// Each read fills up to 10240 bytes. After each write startPosition becomes the file
			// length and is saved as progress, so a later thread can resume from it.
			byte[] buffer = new byte[10 * 1024];
			int len;
			if (startPosition < expectedLength) {
				while ((len = is.read(buffer)) != -1
						&& !cancelled && startPosition < expectedLength) {
					// If the file disappears mid-download, progress is reset to zero, listeners
					// get onComplete, and the task is removed from the manager.
					if (file.exists()) {
						raf.write(buffer, 0, len);
				        startPosition = raf.length();
						database.updateProgress(key, startPosition, 0);
						count = listeners.size();
						for (int i = 0; i < count; i++) {
							listeners.get(i);
						}
					} else {
						file.delete();
						database.updateProgress(key, 0, 0);
						this.status = 3;
						count = listeners.size();
						for (int i = 0; i < count; i++) {
							((DownloadListener) listeners.get(i)).onComplete(key);
						}
						DownloadManager.getInstance().removeTask(key);
						return;
					}
				}
				// After cancel, listeners get onStop and the thread returns without calling
				// removeTask.
				if (cancelled) {
					count = listeners.size();
					for (int i = 0; i < count; i++) {
						DownloadListener listener = (DownloadListener) listeners
								.get(i);
						listener.onStop();
					}
					this.status = 1;
					return;
				}
			}

			if (!cancelled) {
				// A file shorter than expectedLength is deleted, saved with zero progress and
				// state -1, and reported through onComplete. A full file sets state 1 in the
				// database and is reported through onError, with the file path as the first
				// argument and the key as the second.
				if (raf.length() < expectedLength) {
					file.delete();
					this.database.updateProgress(key, 0, -1);
					this.status = 3;
					count = listeners.size();
					for (int i = 0; i < count; i++) {
						((DownloadListener) listeners.get(i)).onComplete(key);
					}
				} else {
					this.status = 2;
					this.database.updateState(key, 1);
					count = listeners.size();
					for (int i = 0; i < count; i++) {
						DownloadListener listener = (DownloadListener) listeners.get(i);
						listener.onError(file.getPath(), key);
					}
				}
				// if is aborted or completed, task should be removed from taskManager
				DownloadManager.getInstance().removeTask(key);
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or an I/O error, sets status 3, marks the
			// task -1, notifies listeners through onComplete and removes the task.
			e.printStackTrace();
			this.status = 3;
			this.database.updateState(key, -1);
			Iterator iter = listeners.iterator();
			while(iter.hasNext()){
				((DownloadListener)iter.next()).onComplete(key);
			}
			// same reason with above
			DownloadManager.getInstance().removeTask(key);
		} finally {
			try {
				if (raf != null)
					raf.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every exit from the try block, including the early returns after cancel or a
			// vanished file.
			this.connection.disconnect();
		}

	}

}
