/*
 * Opens one HTTP download and drives it to completion. The constructor probes the URL, reads the
 * content length and extension, and picks a ".td" target file, possibly resuming from startOffset.
 * download then sizes that file, starts a DownloadThread, and polls it once a second, reporting
 * the running byte count to the listener until the worker finishes. The worker adds bytes through
 * onProgress and writes resumeOffset directly, so cancel and notifyStopped report the last
 * position it reached.
 */
package com.jb.download;

import com.jb.config.RequestQueue;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadTask {
	private File targetFile;
	private int downloadedBytes = 0;
	private int contentLength = 0;
	public int resumeOffset = 0;
	private String url;
	private boolean running = true;
	private String fileName = "";
	private String extension = "";
	private DownloadListener listener;
	private DownloadThread worker;

	public DownloadTask(DownloadRequest request) {
		try {
			url = request.url;
			URL remoteUrl = new URL(url);
			if (!request.saveDir.exists()){
				request.saveDir.mkdirs();
			}
			HttpURLConnection connection;
			// statusCode 1 routes through the HTTP proxy built here, and anything else except -1
			// connects directly. -1 returns early, leaving contentLength 0 and targetFile null.
			if (1 == RequestQueue.statusCode){
				Proxy proxy= new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				connection= (HttpURLConnection)remoteUrl.openConnection(proxy);
			}else if(RequestQueue.statusCode == -1){
				return;
			}else{
				connection= (HttpURLConnection)remoteUrl.openConnection();
			}
			connection.setDoInput(true);
			connection.setDoOutput(true);

			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Referer", url);

			connection.connect();
			if (connection.getResponseCode() == 200) {
				contentLength = connection.getContentLength();
				// The extension is everything from the last dot of the resolved name, so
				// "book.epub" gives ".epub". A name with no dot makes substring throw, and the
				// catch below rethrows that.
				extension = this.resolveFileName(connection).substring(this.resolveFileName(connection).lastIndexOf("."));
				resumeOffset = request.startOffset;
				switch (request.mode) {
				case 0:
					fileName = request.fileName;
					// Resuming applies only when the offset is positive and tempPath does not
					// already end in ".td". If the ".epub" file is gone, the offset resets to 0 so
					// the download starts over.
					if ((resumeOffset > 0)
							&& (request.tempPath != null)
							&& (!request.tempPath.endsWith(".td"))) {
						// move a finished ".epub" file back to its ".td" temp name to resume it
						File dir = request.saveDir;
						String nm = fileName + ".epub";
						File nf = new File(dir, nm);
						if (!nf.exists()) {
							request.startOffset = 0;
						}
						request.tempPath = (nf.getAbsolutePath() + ".td");

						File of = new File(request.tempPath);
						if (of.exists()) {
							of.delete();
						}

						nf.renameTo(of);
					}
					// The target is always the ".epub.td" name; for example, "abc" writes to
					// abc.epub.td.
					targetFile = new File(request.saveDir, fileName
							+ ".epub" + ".td");
					resumeOffset = request.startOffset;
					break;

				case 1:
					fileName = this.resolveFileName(connection);
					request.fileName = fileName;
					File ff = new File(request.saveDir, fileName + ".td");
					targetFile = ff;
					break;
				}

				// Starting at resumeOffset makes progress report total bytes: a resume at 5000
				// followed by 1024 read bytes reports 6024.
				downloadedBytes = resumeOffset;
				running = true;
				return;
			} else {
				throw new RuntimeException("server no response ");
			}
		} catch (Exception ex) {
			// Every failure, the non-200 response included, ends here with the same message and no
			// cause attached.
			throw new RuntimeException("don't connection this url");
		}
	}
	// Takes the name from the URL path, else from the Content-Disposition header, else a random ".tmp" name.
	private String resolveFileName(HttpURLConnection connection) {
		int position = 0;
		String fileName = this.url.substring(this.url.lastIndexOf('/') + 1);
		if ((fileName == null) || ("".equals(fileName.trim()))) {
			// Headers are scanned by index until getHeaderField returns null. Matching runs on the
			// lowercased value, so "attachment; filename=Book.EPUB" yields "book.epub".
			// File.getName strips any directory part.
			while (true) {
				String mine = connection.getHeaderField(position);
				if (mine == null) {
					break;
				}

				String key = connection.getHeaderFieldKey(position);
				if (key != null && "content-disposition".equals(key.toLowerCase())){
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(
							mine.toLowerCase());
					if (m.find()){
						return new File(m.group(1)).getName();
					}
				}
				position++;
			}

			fileName = UUID.randomUUID() + ".tmp";
		}
		return fileName;

	}
	/**
	 * Blocks the caller until the loop ends and returns the final byte count. When downloadedBytes
	 * already reaches contentLength, no worker starts and the loop exits after one pass.
	 */
	public final long download(DownloadListener listener) {
		this.listener = listener;

		try {
			RandomAccessFile file = new RandomAccessFile(targetFile, "rw");

			if (this.contentLength > 0){
				file.setLength(this.contentLength);
			}

			file.close();
			URL remoteUrl = new URL(url);
			if (downloadedBytes < contentLength) {
				worker = new DownloadThread(this, remoteUrl, targetFile,
						resumeOffset);
				worker.setPriority(7);
				worker.start();
			}else{
				worker = null;
			}
			while (running) {
				Thread.sleep(1000L);
				running = false;
				if(worker != null && !worker.isFinished()){
					running = true;
					if(worker.getOffset()==-1){
						worker = new DownloadThread(this, remoteUrl, targetFile,
								resumeOffset);
						worker.setPriority(7);
						worker.start();
					}else if(!worker.isAlive() && !worker.isFinished()){
						throw new Exception("download thread ended");
					}

				}
				this.listener.onProgress(downloadedBytes);
			}
		} catch (Exception ex) {
			// throwUnchecked always throws itself; the outer throw only satisfies Java's rule that
			// this path must end.
			throw DownloadTask.<RuntimeException>throwUnchecked(new Exception("file download fail"));
		}

		return downloadedBytes;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	 public final String getFileName(){
	    return fileName;
	 }

	  protected final synchronized void onProgress(int n)
	  {
	    this.downloadedBytes += n;
	  }

	  public final void onFinished(String fname, String extension)
	  {
	    this.listener.onFinished(fname, extension);
	  }

	  public final String getExtension()
	  {
	    return this.extension;
	  }

	  public final int getContentLength()
	  {
	    return this.contentLength;
	  }

	  /**
	   * The worker also reports onStopped itself when its loop exits with stopRequested set.
	   */
	  public final void cancel()
	  {
	    this.running = false;
	    if (this.worker != null)
	    {
	      this.worker.stopDownload();
	    }
	    notifyStopped();
	  }

	  public final void notifyStopped()
	  {
	    if (this.listener != null)
	      this.listener.onStopped(this.resumeOffset);
	  }
}
