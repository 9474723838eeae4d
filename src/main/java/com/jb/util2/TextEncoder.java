/*
 * A single stateless static method; callers get a one-line Base64 string, since NO_WRAP adds no
 * line breaks, or the text unchanged if UTF-8 bytes cannot be produced.
 */
package com.jb.util2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a text body for posting: UTF-8 bytes, each XORed with the key's bytes in turn (none
 * for an empty key), then Base64.
 */
public final class TextEncoder {

	public static String encode(String text, String key) {
		try {
			byte[] data = text.getBytes("UTF-8");
			byte[] k = key.getBytes("UTF-8");
			// The key repeats over the data: with a 3-byte key, data byte 4 is XORed with key byte
			// 4 % 3 = 1; an empty key skips the loop, so the bytes are encoded unchanged.
			for (int i = 0; k.length > 0 && i < data.length; i++) {
				data[i] ^= k[i % k.length];
			}
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
