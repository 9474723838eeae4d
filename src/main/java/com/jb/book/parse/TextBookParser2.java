/*
 * Serves a plain-text book as windows of a few thousand characters cut at line breaks, each
 * returned as a Marker whose column is the window's start offset and whose payload is its text.
 * hasContent detects the encoding and counts the characters; that count, fileLength, bounds the
 * positioning methods. A chapter index is built from search callbacks: onMatch appends BookKey
 * entries to lines, their names reach the listener in batches of ten, and onStopped or onCompleted
 * flush the rest and save. save and load persist this scan state so a later scan can resume from
 * readOffset.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;

import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.book.parse.model.Volume;
import com.jb.book.parse.text.EncodingDetector;
import com.jb.book.parse.text.SearchListener;
import com.jb.data.BookDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public final class TextBookParser2 extends BookParser implements SearchListener {

	/**
	 * Null or empty makes openReaderAt use the platform default encoding; it is set by hasContent,
	 * load and setEncoding.
	 */
	private String charset;
	private InputStreamReader reader;
	/**
	 * BookKey entries in the order onMatch received them; findPageIndex and getChapterTitle assume
	 * their index values ascend.
	 */
	private List lines = new LinkedList();
	/**
	 * Character count from countBytes; while it is 0, readPageAt returns an empty marker for an
	 * existing file.
	 */
	private int fileLength = 0;
	@SuppressWarnings("unused")
	private int position = 0;
	private boolean finished = false;
	/**
	 * Offset just past the last matched name, or the position reported by onStopped; it is saved
	 * as the resume point.
	 */
	private int readOffset = 0;
	/**
	 * Number of trailing entries in lines not yet delivered to the listener.
	 */
	private int pendingCount = 0;
	private ParseListener listener = null;
	/**
	 * Set by close so that later onMatch callbacks are ignored.
	 */
	private boolean stopped = false;

	public TextBookParser2(int bookId, String filePath) {
		super(bookId, 2, filePath);
	}

	/**
	 * A single read that may fill less than cbuf; gives -1 at end of stream or when the read
	 * throws.
	 */
	private static int readChars(Reader reader, char[] cbuf) {
		int count = -1;
		try {
			count = reader.read(cbuf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Each call closes the previous reader and opens a fresh one at the file start. On failure it
	 * stores an error code from 1 to 4 in currentPage and returns null; callers here read the
	 * reader field, not the return value.
	 */
	private InputStreamReader openReaderAt(int position){
		if(reader != null){
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			if(charset != null && charset.length() > 0){
				reader = new InputStreamReader(new FileInputStream(
						filePath), charset);
			}else{
				reader = new InputStreamReader(new FileInputStream(
						filePath));
			}
			// The skip counts decoded characters, so every position in this class is a character
			// offset, not a byte offset.
			reader.skip(position);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			this.currentPage = 1;
			return null;
		} catch (SecurityException e){
			e.printStackTrace();
			this.currentPage = 2;
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.currentPage = 3;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			this.currentPage = 4;
			return null;
		}
		return reader;
	}

	/**
	 * 读取position前后各4K字符的数据，按完整行截取后生成命令对象<br/>
	 * marker.start == bookId<br/>
	 * marker.end == -1<br/>
	 * marker.depth = 0<br/>
	 * marker.row = position-marker.column<br/>
	 * marker.type = 1<br/>
	 * marker.payload = String<br/>
	 * marker.column = 该段数据在文件中出现的起始位置<br/>
	 * @param position 读取位置
	 * @return 返回命令对象，读取失败时返回null
	 */
	private Marker readPageAt(int position){
		Marker marker = null;
		if(this.fileLength == 0){
			File file = new File(filePath);
			if(file.exists() && file.isFile()){
				marker = new Marker();
				marker.start = bookId;
				marker.end = -1;
				marker.depth = 0;
				marker.row = 0;
				marker.type = 1;
				marker.payload = "";
				marker.column = 0;
			}
			return marker;
		}
		
		if (position < 0 || position >= this.fileLength) {
			return marker;
		}

		// Example: position 10000 gives start 5904 and end 14096, so up to 8192 characters are
		// read and later trimmed at line breaks.
		int start = position - 4096;
		if (start < 0) {
			start = 0;
		}
		int end = position + 4096;
		this.openReaderAt(start);
		char[] buffer = new char[end - start];
		int length = readChars(reader, buffer);
		if (length > 0) {
			int headLength = 0;
			// 跳过开头不完整的一行
			for(int i = 0; i < length && i < position - start; i++){
				if('\n' == buffer[i]){
					headLength = i;
					break;
				}
			}
			// Keeps everything up to and including the last newline lying after position; if none
			// exists the whole read is kept.
			for (int i = length - 1; i >= 0 && i >= headLength; i--) {
				if('\n' == buffer[i] && i + start > position ){
					length = i + 1; // 换行符携带上
					break;
				}
			}
			marker = new Marker();
			marker.start = bookId;
			marker.end = -1;
			marker.depth = 0;
			// Offset of the requested position inside the payload.
			marker.row = position - start - headLength;
			marker.type = 1;
			marker.payload = String.valueOf(buffer, headLength, length - headLength);
			marker.column = start + headLength;
		}
		return marker;
	}

	private String loadDefaultText() {
		BookDatabase.getInstance();
		return BookDatabase.getBookName(bookId);
	}

	@Override
	public final void reset() {
	}

	@Override
	public final Marker getElement(int chapter, int position) {
		return loadPosition(chapter, 0);
	}

	@Override
	public final Marker getPositionAt(float percent) {
		// For example, percent 0.5 of 20000 characters gives 10000; percent 1.0 would give 20000
		// and is clamped to 19999.
		int tmp = (int) (fileLength * percent);
		if(tmp >= this.fileLength) tmp = this.fileLength-1;
		return readPageAt(tmp);
	}

	@Override
	public final Marker nextPosition(Marker currentMarker) {
		// 定位到下一个
		int position = currentMarker.column + ((String)currentMarker.payload).length();
		if (position < 0 || position >= this.fileLength) {
			return null;
		}

		int start = position;
		int end = position + 4096;
		this.openReaderAt(start);
		char[] buffer = new char[end - start];
		int length = readChars(reader, buffer);
		if (length > 0) {
			int headLength = 0;
			for (int i = length - 1; i >= 0 && i >= headLength; i--) {
				if('\n' == buffer[i] && i + start > position ){
					length = i + 1;
					break;
				}
			}
			Marker marker = new Marker();
			marker.start = bookId;
			marker.end = -1;
			marker.depth = currentMarker.depth + 1;
			marker.row = 0;
			marker.type = 1;
			marker.payload = String.valueOf(buffer, headLength, length - headLength);
			marker.column = start + headLength;
			return marker;
		}
		return null;
	}

	@Override
	public final Marker previousPosition(Marker currentMarker) {
		// 定位到上一个
		int position = currentMarker.column - 4096;
		if(position < 0) position = 0;
		if (position < 0 || position >= this.fileLength) {
			return null;
		}
		
		int start = position;
		int end = currentMarker.column;
		this.openReaderAt(start);
		char[] buffer = new char[end - start];
		int length = readChars(reader, buffer);
		if (length > 0) {
			int headLength = 0;
			// The bound compares i with the absolute start, so when the window starts at 0 no head
			// is skipped.
			for(int i = 0; i < length && i < position; i++){
				if('\n' == buffer[i]){
					headLength = i;
					break;
				}
			}
			Marker marker = new Marker();
			marker.start = bookId;
			marker.end = -1;
			marker.depth = currentMarker.depth - 1;
			marker.row = 0;
			marker.type = 1;
			marker.payload = String.valueOf(buffer, headLength, length - headLength);
			marker.column = start + headLength;
			return marker;
		}
		return null;
	}

	@Override
	public final Marker loadPosition(int chapter, int offset) {
		// Example: with the first heading at 120, chapter 0 and offset 500 gives position 500,
		// while offset 50 gives 170; a chapter outside lines treats offset as absolute.
		int position = 0;
		if (chapter >= 0 && chapter < lines.size()) {
			if (chapter == 0 && lines.size() > 0 && ((BookKey) lines.get(0)).index < offset) {
				position = offset;
			}else if (chapter >= 0 && chapter < lines.size()) {
				position = ((BookKey) lines.get(chapter)).index + offset;
			}
		}else{
			position = offset;
		}
		return readPageAt(position);
	}

	@Override
	public final boolean isLastPosition(Marker current) {
		// The last position is the one whose payload reaches fileLength, which is the same test as
		// isSelectable.
		return isSelectable(current);
	}

	@Override
	public final boolean isSelected(Marker current) {
		if (current == null) {
			return false;
		} else {
			return current.column == 0;
		}
	}

	@Override
	public final boolean isSelectable(Marker current) {
		if (current == null) {
			return false;
		} else {
			return (current.column + ((String)current.payload).length()) >= fileLength;
		}
	}

	@Override
	public final String getChapterTitle(int page, int position) {
		// Example: headings at 0, 100 and 300 with position 150 returns the second name. A
		// position before the first heading gets the first name, one past the last heading gets
		// the last name, and an empty index gets the book name.
		String chapterTitle = null;
		if (lines != null && lines.size() > 0) {
			int idx = 0;
			int lastIdx = ((BookKey) lines.get(0)).index;
			if (position >= lastIdx) {
				for (; idx < lines.size(); idx++) {
					BookKey key = (BookKey) lines.get(idx);
					if (lastIdx <= position && key.index > position) {
						return ((BookKey) lines.get(idx - 1)).name;
					}
					lastIdx = key.index;
				}
				if (lines.size() > 0) {
					BookKey key = (BookKey) lines.get(lines.size() - 1);
					chapterTitle = key.name;
				} else {
					chapterTitle = loadDefaultText();
				}
			} else {
				chapterTitle = ((BookKey) lines.get(0)).name;
			}
		} else {
			chapterTitle = loadDefaultText();
		}
		return chapterTitle;
	}

	@Override
	public final void close() {
		// Setting stopped first makes onMatch drop callbacks that arrive during shutdown; an
		// unfinished scan is saved so it can resume.
		stopped = true;
		if(reader != null){
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!finished){
			this.save();
		}
	}

	@Override
	public final void save() {
		// Stores the state that load reads back, with readOffset saved as position.
		GTxtKeyInfo info = new GTxtKeyInfo();
		info.bookId = bookId;
		info.formatType = formatType;
		info.filePath = filePath;
		info.encoding = charset;
		info.lines = lines;
		info.fileLength = fileLength;
		info.finished = finished;
		info.position = readOffset;
		BitmapFiles.saveObject(getInfoPath(), info);
	}

	@Override
	public final boolean load() {
		Object obj = BitmapFiles.loadObject(getInfoPath());
		// The type is checked by class-name suffix; anything else returns false and leaves the
		// fields unchanged.
		if (obj != null && obj.getClass().getName().endsWith(".GTxtKeyInfo")) {
			GTxtKeyInfo info = (GTxtKeyInfo) obj;
			if (info != null) {
				bookId = info.bookId;
				formatType = info.formatType;
				filePath = info.filePath;
				charset = info.encoding;
				lines = info.lines;
				fileLength = info.fileLength;
				finished = info.finished;
				readOffset = info.position;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final Volume getBookInfo() {
		Volume volume = new Volume();
		volume.id = this.bookId;
		for (int i = 0; i < lines.size(); i++) {
			BookKey key = (BookKey) lines.get(i);
			volume.entries.add(key.name);
		}
		// Names returned here are not delivered to the listener again as a pending batch.
		pendingCount = 0;
		return volume;
	}

	@Override
	public final Bitmap renderPage(Span span, int width, int height,
			int orientation) {
		return null;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final String getEncoding() {
		return charset;
	}

	/**
	 * Counts characters by skipping 16384 at a time until a skip returns 0; if skipping throws,
	 * the partial total is returned.
	 */
	private int countBytes(){
		long count = 0;
		int total = 0;
		this.openReaderAt(0);
		try {
			while((count = reader.skip(16384L)) > 0){
				total += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // 全部跳过
		return total;
	}
	
	@Override
	public final boolean hasContent() {
		this.charset = EncodingDetector.detectCharset(filePath);
		// GBK is used when detection returns null.
		if(charset == null) charset = "GBK";
		// 计算文件长度
		fileLength = countBytes();
		return true;
	}
	
	@Override
	public final float getProgress(int chapter, int offset){
		// An empty file reports complete progress and avoids dividing by zero.
		if(fileLength == 0) return 1;
		return offset * 1.0F / fileLength;
	}
	
	public final void setEncoding(String charset){
		this.charset = charset;
	}

	public final int getReadOffset(){
		return readOffset;
	}
	
	public final void resetReadOffset(){
		readOffset = 0;
	}
	
	@Override
	public final void onStopped(int categoryId, long posi){
		if(categoryId == bookId){
			readOffset = (int) posi;
			if(this.listener != null){
				if(pendingCount > 0){
					List bnl = new LinkedList();
					int size = this.lines.size();
					// The undelivered names are the last pendingCount entries; with 23 entries and
					// 3 pending these are indexes 20 to 22.
					for (int i = size - pendingCount; i < size; i++) {
						BookKey bk =(BookKey) lines.get(i);
						bnl.add(bk.name);
					}
					listener.onResult(bnl);
					pendingCount = 0;
				}
				// The listener gets at most one final delivery and is then detached.
				listener = null;
			}
			save();
		}
	}
	
	public final void reset2(){
		// Clears the index, notifies the listener and saves the empty state before a new scan.
		pendingCount = 0;
		finished = false;
		lines.clear();
		if(listener != null){
			listener.onStart();
		}
		save();
	}
	
	public final void recountLength(){
		fileLength = countBytes();
	}
	
	public final void setListener(ParseListener listener){
		this.listener = listener;
	}
	
	@Override
	public final void onMatch(String name, long posi, int categoryId) {
		if(!this.stopped && bookId == categoryId){
			lines.add(new BookKey(name, (int)posi));
			readOffset = (int) posi + name.length();
			pendingCount++;
			
			// Names reach the listener ten at a time; pendingCount is reset even with no listener,
			// so those names are never sent later.
			if(pendingCount >= 10){
				if(this.listener != null){
					List bnl = new LinkedList();
					int size = this.lines.size();
					for (int i = size - pendingCount; i < size; i++) {
						BookKey bk =(BookKey) lines.get(i);
						bnl.add(bk.name);
					}
					listener.onResult(bnl);
				}
				pendingCount = 0;
			}
		}
	}

	@Override
	public final void onCompleted(int categoryId) {
		if(categoryId == bookId){
			finished = true;
			// Remaining names are flushed and the finished state is saved.
			if(this.listener != null && pendingCount > 0){
				List bnl = new LinkedList();
				int size = this.lines.size();
				for (int i = size - pendingCount; i < size; i++) {
					BookKey bk =(BookKey) lines.get(i);
					bnl.add(bk.name);
				}
				listener.onResult(bnl);
				pendingCount = 0;
			}
			this.save();
		}
	}

	/**
	 * Same walk as getChapterTitle but returns the entry index: -1 for an empty index, 0 before
	 * the first heading, and the last index past the final heading.
	 */
	public final int findPageIndex(int position) {
		if (lines != null && lines.size() > 0) {
			int idx = 0;
			int lastIdx = ((BookKey) lines.get(0)).index;
			if (position >= lastIdx) {
				for (; idx < lines.size(); idx++) {
					BookKey key = (BookKey) lines.get(idx);
					if (lastIdx <= position && key.index > position) {
						return idx - 1;
					}
					lastIdx = key.index;
				}
				if (lines.size() > 0) {
					return lines.size() - 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}
	
	@Override
	public final Bitmap createCover(){
		return null;
	}

}
