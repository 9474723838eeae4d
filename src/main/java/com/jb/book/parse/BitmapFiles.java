/*
 * Static helpers that read and write whole cache files by path; none of them throws, and each
 * turns a failure into null, false or a printed stack trace.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files of the book caches: covers as PNG images and parser state as serialized objects.
 */
final class BitmapFiles {

	/**
	 * Returns null when the file is missing or holds no image.
	 */
	static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Returns false for a null bitmap or when the file cannot be written.
	 */
	static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			// The result of compress becomes the method's result, so a bitmap that could not be
			// encoded reports false even though the file was opened.
			boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Failures are only printed, so a caller cannot tell whether the object reached the file.
	 */
	static void saveObject(String path, Object obj) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read back.
	 */
	static Object loadObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			// The inner finally closes the stream whether readObject succeeds or throws; a missing
			// class or a corrupt file then ends in the outer catch as null.
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
