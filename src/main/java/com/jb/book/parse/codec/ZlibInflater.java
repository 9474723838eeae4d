package com.jb.book.parse.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public final class ZlibInflater {
	private static final byte[] EMPTY_INSTANCE = new byte[0];

	/**
	 * Inflates zlib data. Returns the input unchanged if inflating fails,
	 * or an empty array if the inflater could not be set up.
	 */
	public static byte[] inflate(byte data[]) {
		byte[] xbyte = EMPTY_INSTANCE;
		try {
			Inflater inflater = new Inflater();
			inflater.reset();
			inflater.setInput(data);
			// The output buffer starts at the compressed size and grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			try {
				byte[] buf = new byte[1024];
				int len = 0;
				while (!inflater.finished()) {
					len = inflater.inflate(buf);
					out.write(buf, 0, len);
					// A zero-length inflate means the inflater needs more input or a dictionary;
					// breaking keeps truncated data from looping forever.
					if (len == 0) {
						break;
					}
				} 
				xbyte = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				xbyte = data;
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			} 
			inflater.end();
		} catch (Exception localException) {
			localException.printStackTrace();
		} 
		return xbyte;
	} 
}
