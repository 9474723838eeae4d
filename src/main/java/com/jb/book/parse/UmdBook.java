/*
 * Reads a UMD e-book through a DataReader that only moves forward. There are two layouts: format 1
 * stores compressed UTF-16LE text in blocks, and format 2 stores one image per page. scanBlocks
 * walks the header '#' tag records and the '$' data blocks once. It collects metadata, chapter
 * offsets and titles, the cover, and resetOffset, which is where content starts. save and load
 * persist these through UmdState. currentPage2 remembers the last page read; a request for that
 * page or an earlier one calls reopenStream to rewind to resetOffset, and advanceTo then skips
 * forward block by block.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.jb.book.config.Metrics;
import com.jb.book.parse.codec.DataReader;
import com.jb.book.parse.codec.ZlibInflater;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.book.parse.model.Volume;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public final class UmdBook extends BookParser {

	/**
	 * When set, advanceTo acts as if a '$' marker was already consumed and takes the chapter
	 * number from savedPos instead of reading it; the flag is cleared after one use.
	 */
	private boolean resumePending;
	private DataReader reader;

	private String path;
	private final String fileType = "umd";
	/**
	 * 1-based page whose block was last read; -1 means the stream sits at resetOffset with nothing
	 * read, so advanceTo counts from the first content block.
	 */
	private int currentPage2 = -1;
	/**
	 * Payload of the last block read: compressed text in format 1, image bytes in format 2;
	 * renderPage and getElement null it once consumed.
	 */
	private byte[] pageData;

	/**
	 * Decoded text bytes per page in format 1; page numbers and offsets derive from it, e.g. byte
	 * offset 70000 lies on page 70000 / 32768 + 1 = 3.
	 */
	private int blockSize = 1024 * 32;
	private int chunkSize = 1024 * 16;

	/* Umd information */
	private long resetOffset;
	/**
	 * Strings from tags 0x0002 to 0x0009 go to indexes 0 to 7, but only when the array exists;
	 * hasContent allocates it before scanning.
	 */
	private String[] headers;
	private int savedPos;
	private Bitmap cover;
	/**
	 * 1 when the first byte of tag 0x0001 is 1, otherwise 2.
	 */
	private byte format;
	/**
	 * For format 1 this is the text length in bytes from tag 0x000B; when scanBlocks recorded
	 * image blocks, it is replaced by their count.
	 */
	private long size;
	private String[] pageTexts;
	/**
	 * Chapter number read from the last tag; '$' blocks carrying this number belong to that tag,
	 * others are treated as content.
	 */
	private int chapterIndex = 0;
	/**
	 * Stream positions of image blocks, recorded during the scan alongside their lengths in
	 * blockSizes.
	 */
	private Vector blockOffsets;
	private Vector blockSizes;
	private String[] chapterTitles;
	/**
	 * One int per chapter from block 0x0083; format 1 treats each as a text byte offset, format 2
	 * as a page index.
	 */
	private int[] chapterOffsets;
	/**
	 * Character offset set by getPositionAt and applied to the next marker getElement returns; -1
	 * means none pending.
	 */
	private int pendingOffset = -1;

	/**
	 * The stream is opened at once; if opening fails, reader.input stays null and scanBlocks and
	 * advanceTo return without reading.
	 */
	public UmdBook(int bookId, String path) {
		super(bookId, 3, path);
		this.path = path;
		this.bookId = bookId;
		reader = new DataReader();
		try {
			reader.input = new FileInputStream(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the payload of one '#' record of len bytes into fields; tags not listed here read
	 * nothing.
	 */
	private void handleTag(short tag, int len) throws IOException {

		String value;
		switch (tag) {
		// Whatever the first byte is, two more bytes are skipped, so this tag always consumes
		// three bytes.
		case 0x0001:
			if (reader.readByte() == 1) {
				format = 1;
			} else {
				format = 2;
			}
			reader.skipBytes(2);
			break;
		case 0x0002:
			value = reader.readString(len);
			if (headers != null) {
				headers[0] = value;
			}
			break;
		case 0x0003:
			value = reader.readString(len);
			if (headers != null) {
				headers[1] = value;
			}
			break;
		case 0x0004:
			value = reader.readString(len);
			if (headers != null) {
				headers[2] = value;
			}
			break;
		case 0x0005:
			value = reader.readString(len);
			if (headers != null) {
				headers[3] = value;
			}
			break;
		case 0x0006:
			value = reader.readString(len);
			if (headers != null) {
				headers[4] = value;
			}
			break;
		case 0x0007:
			value = reader.readString(len);
			if (headers != null) {
				headers[5] = value;
			}
			break;
		case 0x0008:
			value = reader.readString(len);
			if (headers != null) {
				headers[6] = value;
			}
			break;
		case 0x0009:
			value = reader.readString(len);
			if (headers != null) {
				headers[7] = value;
			}
			break;
		case 0x000B:
			size = reader.readInt();
			break;
		case 0x000E:
			chapterIndex = reader.readByte();
			break;
		case 0x0081:
			chapterIndex = reader.readInt();
			break;
		// Skips one extra byte and then falls through to read the int, like 0x0083 and 0x0084.
		case 0x0082:
			reader.skipBytes(1);
		case 0x0084:
		case 0x0083:
			chapterIndex = reader.readInt();
			break;
		}
	}

	/**
	 * After a signature int, each '#' record is followed by zero or more '$' blocks. A block holds
	 * a chapter int, a length int that counts its 9 header bytes, and the payload. With
	 * isLargeFile false, the scan stops at the first format-1 text block; with true it keeps going
	 * so the cover block is reached. An IOException deletes the cached info file so load cannot
	 * restore partial metadata.
	 */
	private void scanBlocks(boolean isLargeFile) {
		try {
			if (reader == null || reader.input == null) {
				return;
			}
			// Any other leading value closes the reader and nothing is parsed.
			if (0xDE9A9B89 == reader.readInt()) {
				byte tag = reader.readByte();
				boolean isEnd = false;
				while (tag == '#') {
					short id = reader.readShort();
					reader.skipBytes(1);
					byte size = reader.readByte();
					// The length byte counts '#', the two-byte id, the skipped byte and itself, so
					// a length of 8 leaves 3 payload bytes, which is exactly what tag 0x0001
					// reads.
					int dataSize = size - 5;
					handleTag(id, dataSize);
					// Tag 0x0087 ends the whole scan.
					if (id == (short) 0x0087) {
						break;
					}
					// These two tags carry extra data read here; the blocks that follow are then
					// handled as 0x0084 blocks.
					switch(id) {
					case (short) 0x000A:
						chapterIndex = reader.readInt();
						id = (short) 0x0084;
						break;
					case (short) 0x00F1:
						reader.skipBytes(0x10);
						id = (short) 0x0084;
						break;
					}
					tag = reader.readByte();
					// A single 0x01 byte before a marker is skipped.
					if (tag == 0x1) {
						tag = reader.readByte();
					}
					while (tag == '$') {
						int blockDescSize = 0;
						int chapter = reader.readInt();
						int blockSize = reader.readInt();
						// A length of 1033 leaves 1024 payload bytes; position - 9 points back at
						// the block's '$'.
						blockDescSize = blockSize - 9;
						// The first format-1 block after a 0x0084 tag whose chapter differs is the
						// first text block; its '$' position becomes resetOffset. A short scan
						// returns here mid-file, and hasContent rewinds afterwards.
						if (!isEnd&&id == (short)0x0084&&format == 1&&chapter != chapterIndex) {
							resetOffset = reader.position - 9;
							if (!isLargeFile) {
								return;
							} else {
								isEnd = true;
							}
						}
						if (format == 2&&!isEnd&& id == (short) 0x000E) {
							resetOffset = reader.position - 9;
							isEnd = true;
						}
						// In format 2, blocks that do not match chapterIndex are read as image
						// pages.
						if (id == (short) 0x0084&&format == 2&&chapter != chapterIndex) {
							id = 14;
						}

						if (id == (short) 0x000F&&!isEnd) {
							resetOffset = reader.position - 9;
							id = 14;
							isEnd = true;
						}
						readBlock(id, chapter, blockDescSize);
						tag = reader.readByte();
						if (tag == 0x1) {
							tag = reader.readByte();
						}
					}
				}
			} else {
				reader.close();
				return;
			}
		} catch (IOException e) {
			deleteFile(getInfoPath());
			e.printStackTrace();
		}

		// In format 2 this turns size into the page count that pageCount and getProgress use.
		if (blockOffsets != null) {
			size = blockOffsets.size();
		}
	}

	/**
	 * read block by type
	 */
	private boolean readBlock(int type, int bookIndex, int blockDescSize)
			throws IOException {

		// Returns true only when a format-1 text block was copied into pageData. Image blocks set
		// pageData but return false, and offsets are recorded only while size is still 0.
		switch (type) {
		case 0x000E:
			if (blockSizes == null) {
				blockSizes = new Vector();
			}
			if (blockOffsets == null) {
				blockOffsets = new Vector();
			}
			// The length is checked against the bytes left in the file before allocating; the
			// IOException is caught by the callers.
			checkBlockSize(blockDescSize);
			Integer sizeStr = new Integer(blockDescSize);
			Long offset = new Long(reader.position);
			if (size == 0) {
				blockSizes.addElement(sizeStr);
				blockOffsets.addElement(offset);
			}
			pageData = new byte[sizeStr.intValue()];
			reader.readBytes(pageData);
			break;
		case 0x0081:
			reader.skipBytes(blockDescSize);
			break;
		case 0x0082:
			if (cover == null) {
				checkBlockSize(blockDescSize);
				byte[] imgBytes = new byte[blockDescSize];
				reader.readBytes(imgBytes);
				// Limits decoding to a third of the screen, with the XOR swap making maxWidth the
				// smaller side, e.g. 1920x1080 gives 640x360, swapped to 360x640.
				int maxWidth = Metrics.defaultWidth / 3;
				int maxHeight = Metrics.defaultHeight / 3;
				if (maxWidth > maxHeight) {
					maxWidth ^= maxHeight;
					maxHeight ^= maxWidth;
					maxWidth ^= maxHeight;
				}
				Options opts = new Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = calcSampleSize(imgBytes, maxWidth,
						maxHeight);
				cover = BitmapFactory.decodeByteArray(imgBytes, 0,
						imgBytes.length, opts);
			} else {
				reader.skipBytes(blockDescSize);
			}
			break;
		case 0x0083:
			checkBlockSize(blockDescSize);
			// Each offset is a 4-byte int, so a 40-byte payload gives 10 chapters.
			chapterOffsets = new int[blockDescSize >> 2];
			for (int ch = 0; ch < chapterOffsets.length; ch++) {
				chapterOffsets[ch] = reader.readInt();
			}
			break;
		case 0x0084:

			// Needs chapterOffsets from an earlier 0x0083 block to size the array; each title's
			// length byte counts bytes, and every char takes two.
			if (bookIndex == chapterIndex) {
				chapterTitles = new String[chapterOffsets.length];
				for (int n = 0; n < chapterOffsets.length; n++) {
					byte len = reader.readByte();
					StringBuffer name = new StringBuffer(len >> 1);
					for (int j = 0; j < len >> 1; j++) {
						name.append(reader.readChar());
					}
					chapterTitles[n] = name.toString();
				}
			} else {

				/**
				 * read markup. for txt
				 */
				if (format == 2) {
					// The payload is left unread in format 2.
					return false;
				}
				// Copies the payload in 512-byte chunks and stops early on a short read; 1300
				// bytes reads 512, then 512, then the remaining 276.
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				byte[] tmp = new byte[512];
				if (blockDescSize > tmp.length) {
					int readLen = tmp.length;
					while (blockDescSize > readLen) {
						int len = reader.readBytesCount(tmp, readLen);
						if (len != readLen) {
							bais.write(tmp, 0, len);
							blockDescSize = 0;
							break;
						} else {
							bais.write(tmp, 0, readLen);
							blockDescSize -= readLen;
						}
					}
					bais.write(tmp, 0, reader.readBytesCount(tmp,
							blockDescSize));
				} else {
					bais.write(tmp, 0,
							reader.readBytesCount(tmp, blockDescSize));
				}

				bais.flush();

				pageData = bais.toByteArray();
				bais.close();
				return true;
			}
			break;
		}
		return false;
	}

	private void checkBlockSize(int blockDescSize) throws IOException {
		// Remaining bytes are the file length minus the reader's current position.
		long remaining = new File(path).length() - reader.position;
		if (blockDescSize < 0 || blockDescSize > remaining) {
			throw new IOException("Invalid block size: " + blockDescSize);
		}
	}

	/**
	 * Reads only the bounds and returns the larger integer ratio, e.g. 1200x2400 against 360x640
	 * gives ratios 3 and 3, so 3. Smaller images or unreadable bounds give 1.
	 */
	public static int calcSampleSize(final byte[] imgData, int reqWidth,
			int reqHeight) {
		if (imgData == null) {
			return 1;
		}

		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);

		// Raw width and height of image
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 1;
		}

		final int heightRatio = options.outHeight / reqHeight;
		final int widthRatio = options.outWidth / reqWidth;

		final int realSize = Math.max(widthRatio, heightRatio);

		return realSize > 0 ? realSize : 1;
	}

	/**
	 * Returns the 1-based page, 0-based page and character offset within the page for a byte
	 * offset, e.g. 70000 gives 3, 2 and 4464 / 2 = 2232. Slot 3 is derived from chapterOffsets,
	 * and the result is null without chapters.
	 */
	private int[] computeBlockIndex(long offset) {

		if (chapterOffsets != null) {
			int[] pageIndex = new int[4];
			for (int i = 0; i < chapterOffsets.length; i++) {
				if (i == chapterOffsets.length - 1) {
					pageIndex[3] = i - 1;
					break;
				}
				if (offset < chapterOffsets[i]) {
					pageIndex[3] = i - 1;
					break;
				} else if (offset > chapterOffsets[chapterOffsets.length - 1]) {
					pageIndex[3] = chapterOffsets.length - 1;
				}
			}
			pageIndex[0] = (int) (offset / blockSize + 1);
			pageIndex[1] = (int) (offset / blockSize);
			pageIndex[2] = (int) ((offset % blockSize) / 2);
			return pageIndex;
		}
		return null;
	}

	/**
	 * read page content. for picture
	 */
	private Marker readPageAt(int pageIndex) {
		// From page 3 to page 5 this advances two blocks; a request for page 2 rewinds, then
		// advances two from the start. Only the image bounds are decoded here, and renderPage
		// decodes the pixels.
		synchronized (this) {
			try {
				if (currentPage2 >= pageIndex) {
					reopenStream();
				}
				int delta = pageIndex - currentPage2;
				advanceTo(currentPage2 == -1 ? pageIndex : delta);
				if (pageData != null) {
					currentPage2 = pageIndex;
					Options opt = new Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(pageData, 0, pageData.length,
							opt);
					Marker m = new Marker(bookId, pageIndex, pageIndex,
							4, new Span(opt.outWidth,
									opt.outHeight, null));
					return m;
				}
			} catch (Exception e) {
				deleteFile(getInfoPath());
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Only an existing regular file is removed; errors are printed.
	 */
	private static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * pageIndex counts '$' blocks to move forward. '#' tags on the way are parsed, every block
	 * before the target is skipped, and the target's payload is read into pageData; from
	 * resetOffset, 3 skips two blocks and reads the third. Tag 0x0081 or any other lead byte stops
	 * without loading.
	 */
	private void advanceTo(int pageIndex) {

		if (reader == null || reader.input == null)
			return;
		try {
			byte signByte = 0;
			int chapter = 0;
			if (!resumePending) {
				signByte = reader.readByte();
			} else {
				chapter = savedPos;
				signByte = 0x24;
			}
			boolean bookReady = false;
			while (true) {
				while (signByte == 0x23) {
					short tag = reader.readShort();
					if (tag == (short) 0x0081) {
						return;
					}
					reader.skipBytes(0x1);
					byte dataSize = reader.readByte();
					int size = dataSize - 5;
					handleTag(tag, size);

					if (tag == (short) 0x0087) {
						// signByte is still '#', so the next two bytes are read as another tag id.
						continue;
					}
					switch (tag) {
					case (short) 0x000A:
						chapterIndex = reader.readInt();
						break;
					case (short) 0x00F1:
						reader.skipBytes(0x10);
						break;
					}
					signByte = reader.readByte();
				}
				if (signByte != 0x24) {
					return;
				}
				while (true) {
					while (signByte == 0x24) {
						pageIndex--;
						if (!resumePending) {
							chapter = reader.readInt();
						} else {
							resumePending = false;
						}
						int blockSize = reader.readInt();
						int blockDescSize = 0;
						blockDescSize = blockSize - 9;
						if (pageIndex <= 0) {
							bookReady = true;
							// Format 1 takes the text path; anything else stores image bytes.
							if (format == 1) {
								readBlock(0x0084, chapter, blockDescSize);
							} else {
								readBlock(0x000E, chapter, blockDescSize);
							}
							break;
						} else {
							reader.skipBytes(blockDescSize);
							signByte = reader.readByte();
							continue;
						}
					}
					break;
				}
				if (bookReady) {
					break;
				}
			}
		} catch (IOException e) {
			deleteFile(getInfoPath());
			e.printStackTrace();
		}
	}

	/**
	 * FileInputStream cannot seek backward, so a fresh stream is opened and skipped to
	 * resetOffset; position is reset by hand because the reader tracks it itself.
	 */
	private synchronized void reopenStream() {
		try {
			if (reader.input != null) {
				reader.input.close();
			}
			reader.input = new FileInputStream(new File(path));
			reader.position = 0;
			reader.skipBytes(resetOffset);
			currentPage2 = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int pageCount() {
		// Format 1 rounds up, so 70000 bytes give 3 pages.
		if (format == 2) {
			return blockOffsets != null ? blockOffsets.size() : 0;
		}
		if (size % blockSize == 0) {
			return (int) (size / blockSize);
		}
		return (int) (size / blockSize + 1);
	}

	@Override
	public final boolean hasContent() {
		// The scan stops at the first text block, and the stream is then rewound to resetOffset
		// for page reads.
		headers = new String[9];
		scanBlocks(false);
		reopenStream();
		return true;
	}

	@Override
	public final Bitmap renderPage(Span span, int w, int h, int pageIndex) {
		// Uses the same rewind-or-advance step as readPageAt, then decodes with sampling. pageData
		// is cleared, so the next request always reads from the stream.
		synchronized (this) {
			Bitmap image = null;
			try {
				if (currentPage2 >= pageIndex) {
					reopenStream();
				}
				int delta = pageIndex - currentPage2;
				advanceTo(currentPage2 == -1 ? pageIndex : delta);
				if (pageData != null) {
					currentPage2 = pageIndex;
					// 图片太大会OOM
					int maxWidth = Metrics.defaultWidth / 3;
					int maxHeight = Metrics.defaultHeight / 3;
					if (maxWidth > maxHeight) {
						maxWidth ^= maxHeight;
						maxHeight ^= maxWidth;
						maxWidth ^= maxHeight;
					}
					Options opts = new Options();
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = calcSampleSize(pageData, maxWidth,
							maxHeight);
					image = BitmapFactory.decodeByteArray(pageData, 0,
							pageData.length, opts);
					pageData = null;
				}
			} catch (Exception e) {
				deleteFile(getInfoPath());
				e.printStackTrace();
			}
			return image;
		}
	}

	@Override
	public final String getChapterTitle(int pageIndex, int blockOffset) {

		// Format 1 doubles blockOffset from characters to bytes and shifts the comparisons by one.
		// With offsets {0,1000,5000}, 600 becomes 1200: 1201 > 1000 and 1200 <= 4999 pick chapter
		// 1. Format 2 with offsets {0,10,20} and page 15 gives title 1 plus "(2/5)".
		boolean needduplicate = false;
		if (format != 2) {
			pageIndex = blockOffset << 1;
			needduplicate = true;
		}

		if (chapterOffsets == null || chapterOffsets.length == 0) {
			if (headers != null) {
				String title = headers[0];
				if (format == 2) {
					title += "(1/" + pageIndex + ")";
				}
				return title;
			} else {
				return null;
			}
		}
		int up = chapterOffsets.length - 1;
		if (pageIndex + (needduplicate ? 1 : 0) <= chapterOffsets[up]) {
			for (int i = 0; i < up; i++) {
				if (pageIndex + (needduplicate ? 1 : 0) > chapterOffsets[i]
						&& pageIndex <= chapterOffsets[i + 1]
								- (needduplicate ? 1 : 0)) {
					String txt = chapterTitles[i];
					if (format == 2) {
						txt += "(" + (i + 1) + "/"
								+ (pageIndex - chapterOffsets[i]) + ")";
					}
					return txt;
				}
			}
			return null;
		}
		// Positions past the last offset belong to the last chapter.
		String txt = chapterTitles[up];
		if (format == 2) {
			txt += "(" + (up + 1) + "/" + (pageIndex - chapterOffsets[up]) + ")";
		}
		return txt;
	}

	@Override
	public final Volume getBookInfo() {
		// One entry per chapter title; null when there are none.
		if (chapterTitles != null && chapterTitles.length > 0) {
			Volume v = new Volume();
			v.id = bookId;
			for (int i = 0; i < chapterTitles.length; i++) {
				v.entries.add(chapterTitles[i]);
			}
			return v;
		} else {
			return null;
		}
	}

	@Override
	public final Bitmap createCover() {
		if (cover != null) {
			return cover;
		}
		// A full scan is needed because the cover block can sit past the first text block.
		scanBlocks(true);
		if (cover != null) {
			CoverStore.getInstance().saveCover(bookId, cover);
			return cover;
		}
		return null;
	}

	/**
	 * 读取UMD缓存数据
	 * 
	 * @see com.jb.book.parse.BookParser#load()
	 */
	@Override
	public final boolean load() {
		// Restores state only when the object's class name ends in UmdState and it has headers,
		// then rewinds to resetOffset so pages can be read without a scan.
		Object obj = BitmapFiles.loadObject(getInfoPath());
		if (obj == null) {
			File f = new File(getInfoPath());
			if (f.exists() && f.isFile()) {
			}
		} else {
			String name = obj.getClass().getName();
			if (name.endsWith(".UmdState")) {
				UmdState state = (UmdState) obj;
				if (state.headers != null && state.headers.length > 0) {
					format = state.format;
					headers = state.headers;
					size = state.size;
					resetOffset = state.resetOffset;
					chapterTitles = state.chapterTitles;
					blockOffsets = state.blockOffsets;
					chapterOffsets = state.chapterOffsets;
					reopenStream();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 保存UMD的必要信息
	 * 
	 * @see com.jb.book.parse.BookParser#save()
	 */
	@Override
	public final void save() {
		// Persists what scanBlocks collects so a later load can skip the scan.
		UmdState state = new UmdState(this.format, this.headers, this.size,
				this.resetOffset, this.chapterTitles, this.blockOffsets,
				this.chapterOffsets);
		BitmapFiles.saveObject(getInfoPath(), state);
	}

	@Override
	public final void reset() {
		// Frees the cover bitmap and page texts; the stream stays open.
		if (cover != null && !cover.isRecycled()) {
			cover.recycle();
			cover = null;
		}
		pageTexts = null;
	}

	@Override
	public final void close() {
		// reader is null afterwards, and the page position returns to -1.
		try {
			reader.close();
			reader = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cover != null && !cover.isRecycled()) {
			cover.recycle();
			cover = null;
		}
		currentPage2 = -1;
	}

	@Override
	public final float getProgress(int row, int column) {
		// Format 2 divides pages by the page count. Format 1 divides characters by size / 2,
		// capped at 1: size 70000 with column 17500 gives 0.5.
		if (format == 2) {
			return size == 0 ? 0f : (float) row / (float) size;
		} else {
			if (size == 0) {
				return 0f;
			}
			if (format == 1) {
				return Math.min(1f, (float) column / (float) (size >> 1));
			}
		}
		return 0f;
	}

	/**
	 * Same interval rule as getChapterTitle, returning the chapter index or -1.
	 */
	public final int findChapterIndex(int pageIndex, int blockOffset) {

		boolean needduplicate = false;
		if (format != 2) {
			pageIndex = blockOffset << 1;
			needduplicate = true;
		}

		if (chapterOffsets == null || chapterOffsets.length == 0) {
			return -1;
		}
		int up = chapterOffsets.length - 1;
		if (pageIndex + (needduplicate ? 1 : 0) <= chapterOffsets[up]) {
			for (int i = 0; i < up; i++) {
				if (pageIndex + (needduplicate ? 1 : 0) > chapterOffsets[i]
						&& pageIndex <= chapterOffsets[i + 1]
								- (needduplicate ? 1 : 0)) {
					return i;
				}
			}
		} else {
			return up;
		}
		return -1;
	}

	@Override
	public final boolean isLastPosition(Marker marker) {
		// The last page is the one whose depth equals pageCount.
		return marker.depth == pageCount();
	}

	@Override
	public final boolean isSelectable(Marker marker) {
		return marker != null && isLastPosition(marker);
	}

	@Override
	public final boolean isSelected(Marker marker) {
		// Depth 1 or less means the first page.
		return marker != null && marker.depth <= 1;
	}

	@Override
	public final Marker getElement(int type, int row) {
		Marker marker;
		// In format 1, a positive type jumps to that chapter's byte offset and start row;
		// otherwise row is the page, with 0 read as 1. The page is inflated, separators rewritten,
		// the last page trimmed to size, and the bytes decoded.
		if (format != 2) {
			int page = row == 0 ? 1 : row;
			int startRow = 0;
			if (type > 0) {
				int[] pageIndex = computeBlockIndex(chapterOffsets[type]);
				if (pageIndex == null) {
					return null;
				}
				startRow = pageIndex[2];
				page = pageIndex[0];
				reopenStream();
			}
			if (currentPage2 >= page) {
				reopenStream();
			}
			int delta = page - currentPage2;
			advanceTo(currentPage2 == -1 ? page : delta);
			currentPage2 = page;
			byte[] data = ZlibInflater.inflate(pageData);
			// U+2029 (0x29 0x20 in UTF-16LE) becomes a line feed
			boolean afterSeparatorLow = false;
			for (int i = 0; i < data.length; i++) {
				if (afterSeparatorLow) {
					if (data[i] == 0x20) {
						// The 0x29 low byte becomes 0x0A and the high byte 0, which is U+000A in
						// UTF-16LE.
						data[i - 1] = 0x0A;
						data[i] = 0;
					}
					afterSeparatorLow = false;
				}
				if (data[i] == 0x29) {
					afterSeparatorLow = true;
				}
			}
			pageData = null;
			// Trims the last page: with size 70000, page 3 keeps 70000 - 65536 = 4464 bytes.
			if ((page - 1) * blockSize + data.length > size) {
				byte[] trimmed = new byte[(int) (size - (page - 1) * blockSize)];
				System.arraycopy(data, 0, trimmed, 0, trimmed.length);
				data = trimmed;
			}
			// the text is stored as UTF-16LE
			String text;
			try {
				text = new String(data, "UTF-16LE");
			} catch (Exception e) {
				deleteFile(getInfoPath());
				return null;
			}
			marker = new Marker(bookId, -1, currentPage2, 1, text);
			// Character offset of the page start; page 3 gives 2 * 32768 / 2 = 32768.
			marker.column = (page - 1) * blockSize / 2;
			if (type > 0) {
				marker.row = startRow;
			}
			if (pendingOffset != -1) {
				marker.row = pendingOffset;
				pendingOffset = -1;
			}
			return marker;
		}
		// Format 2 jumps to the page after the chapter offset when there is more than one title;
		// otherwise it uses row, with 0 read as 1.
		marker = readPageAt(type != 0 && row == 0 && chapterTitles != null
				&& chapterTitles.length > 1 ? chapterOffsets[type] + 1
				: type == 0 && row == 0 ? 1 : row);
		return marker;
	}

	@Override
	public final Marker getPositionAt(float progress) {
		int[] pageIndex;
		Marker marker;
		if (format == 2) {
			// Format 2 maps progress to a page number.
			marker = getElement(0, (int) (size * progress));
		} else {
			pageIndex = new int[4];

			int current = -1;
			// Maps progress to a byte offset: size 70000 at 0.5 gives 35000, which is page 2 at
			// character (35000 - 32768) / 2 = 1116.
			current = (int) (size * progress);
			if (current > chapterOffsets[chapterOffsets.length - 1]) {
				pageIndex[3] = chapterOffsets.length - 1;
			}
			for (int i = 0; i < chapterOffsets.length; i++) {
				if (current < chapterOffsets[i]) {
					pageIndex[3] = i - 1;
					break;
				}
			}

			pageIndex[0] = current / blockSize + 1;
			pageIndex[1] = current / blockSize;
			pageIndex[2] = current % blockSize / 2;

			pendingOffset = pageIndex[2];
			reopenStream();
			// Type -1 makes getElement treat the value as a plain page; the offset comes from
			// pendingOffset.
			marker = getElement(-1, pageIndex[0]);
		}
		return marker;
	}

	@Override
	public final Marker loadPosition(int bookId, int position) {
		if (format == 2) {
			return null;
		}
		// position is a character offset, doubled to bytes.
		int[] offset = computeBlockIndex(position << 1);
		if (offset == null) {
			return null;
		}
		reopenStream();
		resumePending = false;
		Marker result = getElement(-1, offset[0]);
		result.row = offset[2];
		return result;
	}

	@Override
	public final Marker nextPosition(Marker current) {
		if (current == null) {
			return null;
		}
		// depth is the page number; there is nothing after pageCount.
		int depth = current.depth;
		if (depth < pageCount()) {
			depth++;
			return getElement(0, depth);
		} else {
			return null;
		}
	}

	@Override
	public final Marker previousPosition(Marker current) {
		if (current == null) {
			return null;
		}
		// Nothing comes before page 1.
		int depth = current.depth;
		if (depth > 1) {
			return getElement(0, depth - 1);
		} else {
			return null;
		}
	}
}
