package com.jb.book.parse.codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values from input, and position counts the bytes it has asked for.
 */
public final class DataReader {
	public InputStream input;
	public long position = 0L;

	public final byte readByte() throws IOException {
		int i = this.input.read();
		this.position += 1L;
		if (i < 0) {
			throw new EOFException();
		}
		return (byte) i;
	}

	public final int skipBytes(long n) throws IOException {
		int total = 0;
		while (total < n) {
			int cur = (int) this.input.skip(n - total);
			if (cur <= 0) {
				break;
			}
			this.position += cur;
			total += cur;
		}
		return total;
	}

	public final int readBytes(byte[] buf) throws IOException {
		this.position += buf.length;
		return this.input.read(buf, 0, buf.length);
	}

	public final int readBytesCount(byte[] buf, int n) throws IOException {
		this.position += n;
		return this.input.read(buf, 0, n);
	}

	public final String readString(int len) {
		StringBuffer ret = new StringBuffer(len);
		// len counts bytes and each char takes two, so len 10 reads 5 chars and an odd len ignores
		// the last byte. A char that fails to read is logged and left out.
		for (int i = 0; i < len / 2; ++i) {
			try {
				ret.append(readChar());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret.toString();
	}

	public final short readShort() throws IOException {
		int i = this.input.read();
		int n = this.input.read();
		this.position += 2L;
		// A read that returns -1 makes the OR negative.
		if ((n | i) < 0) {
			throw new EOFException();
		}
		// The first byte is the low byte, so bytes 0x34 then 0x12 give 0x1234.
		return (short) ((i << 0) + (n << 8));
	}

	public final char readChar() throws IOException {
		int i = this.input.read();
		int n = this.input.read();
		this.position += 2L;
		if ((n | i) < 0) {
			throw new EOFException();
		}
		return (char) ((i << 0) + (n << 8));
	}

	public final int readInt() throws IOException {
		int b1 = this.input.read();
		int b2 = this.input.read();
		int b3 = this.input.read();
		int b4 = this.input.read();
		this.position += 4L;
		if ((b4 | b3 | b2 | b1) < 0) {
			throw new EOFException();
		}
		// The first byte is the least significant, so 01 00 00 00 reads as 1.
		return (b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24);
	}

	public final void close() throws IOException {
		this.input.close();
		// Resets position so the reader can take a new stream.
		this.position = 0L;
	}
}
