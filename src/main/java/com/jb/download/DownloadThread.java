/*
 * A worker thread that fills the owner's target file through ranged GET requests of about 10 KB
 * each. Every buffer is written at its file position, and the byte counts and current offset are
 * fed back to DownloadTask. The thread ends when offset reaches the content length or stopDownload
 * clears running. It then sets finished and reports either completion or a stop.
 */
package com.jb.download;

import com.jb.config.RequestQueue;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class DownloadThread extends Thread{
	private boolean finished = false;
	private URL url;
	private File file;
	private DownloadTask owner;
	private int offset;
	private boolean running = true;
	private boolean stopRequested = false;

	public DownloadThread(DownloadTask owner, URL url, File file, int offset) {
		super("DownloadThread");
		this.url = url;
		this.file = file;
		this.owner = owner;
		this.offset = offset;
	}
	public final void stopDownload(){
		this.stopRequested = true;
		this.running = false;
	}
	public final boolean isFinished(){
		return this.finished;
	}
	public final long getOffset(){
		return this.offset;
	}
	@Override
	public final void run(){
		try{
			this.stopRequested=false;
			RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");

			// fetch the file in ranged chunks until it is complete or stopped
			while (this.running && this.offset < this.owner.getContentLength()) {
				HttpURLConnection connection;
				if (1 == RequestQueue.statusCode){
					Proxy proxy= new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					connection= (HttpURLConnection)url.openConnection(proxy);
				}else if(RequestQueue.statusCode == -1){
					// Returns without setting finished, so download sees a dead, unfinished
					// worker.
					return;
				}else{
					connection= (HttpURLConnection)url.openConnection();
				}
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("GET");
				// Each request covers offset through offset+10240 inclusive, clamped to the last
				// byte. With length 15000, the requests are 0-10240 and then 10241-14999.
				int startPos = offset;
				int endPos = offset + 10240;
				if (endPos > this.owner.getContentLength() - 1)
					endPos = this.owner.getContentLength() - 1;
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

				InputStream inputStream = connection.getInputStream();
				// a server that ignores Range sends the whole file
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					startPos = this.offset = 0;
				byte[] buffer = new byte[1024];
				// Seeking first puts each chunk at its own position in the pre-sized file.
				randomFile.seek(startPos);
				int readBytes;
				while ((readBytes = inputStream.read(buffer, 0, buffer.length)) != -1){
					randomFile.write(buffer, 0, readBytes);
					this.offset += readBytes;
					// The offset is written on every buffer so that cancel reports the latest
					// position.
					this.owner.resumeOffset = this.offset;
					this.owner.onProgress(readBytes);
				}
				inputStream.close();

			}
			randomFile.close();

			// finished is set on both normal exits; an exception skips it, and download then
			// treats the thread as dead.
			this.finished = true;
			if (!this.stopRequested){
				this.owner.onFinished(this.owner.getFileName(),
						this.owner.getExtension());
			}else{
				this.owner.notifyStopped();
			}

		}  catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
