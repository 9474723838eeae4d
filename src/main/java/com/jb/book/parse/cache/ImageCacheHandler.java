/*
 * Extracts images stored as base64 text in a book's markup into per-book cache files and decodes
 * them into bitmaps. As a content listener, it opens a UTF-8 "<id>.encode" file when an element
 * with tag code 24 starts, streams that element's text into it and closes it at the element's end.
 * loadBytes later turns the encoded file into a decoded file. loadImage tries the cache first and
 * otherwise drives a ContentReader until the wanted id has been written. decodeBitmap scans the
 * markup to learn which resource to decode.
 */
package com.jb.book.parse.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.book.config.Metrics;
import com.jb.book.parse.BookParser;
import com.jb.book.parse.UmdBook;
import com.jb.book.parse.model.Span;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;

public final class ImageCacheHandler extends AbstractContentListener{
	/**
	 * True only while decodeBitmap's scan runs; it enables href capture in startElement and the
	 * early stop at tag code 35 in endElement.
	 */
	private boolean loading = false;
	/**
	 * Id of the element whose text is being written to its .encode file; null when none is open or
	 * the id was rejected.
	 */
	private String id = null;
	/**
	 * Resource name that loadBytes looks up; set by loadImage or by a '#' reference during a scan,
	 * and cleared by loadBitmap once it has built a Span.
	 */
	private String href = null;
	private boolean inDefs = false; 
	
	private int bookId;
	private String cacheDir;
	/**
	 * Reader kept across loadImage calls, so a later miss reuses it; reset or an IOException drops
	 * it.
	 */
	private ContentReader loader;
	
	public ImageCacheHandler(int bookId, String cacheDir){
		this.bookId = bookId;
		this.cacheDir = cacheDir;
	}
	
	/**
	 * Scans the stream with loading set, so a '#' reference inside tag code 12 fills href, then
	 * decodes that resource with a sample size fitted to width by height. Returns null when no
	 * bytes are found. The reader created here stays in loader for later loadImage calls.
	 */
	public final synchronized Bitmap decodeBitmap(int width, int height){
		loading = true;
		try {
			loader = new ContentReader(this, StreamUtils.openStream(cacheDir), 10240);
			loader.read(false);
		} catch (IOException ex) {
			ex.printStackTrace();
		} 			
		loading = false;
		byte[] bytes = loadBytes();
		Bitmap bitmap;
		if(bytes == null){
			bitmap = null;
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = UmdBook.calcSampleSize(bytes, width, height);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		return bitmap;
	}
	
	/**
	 * On a cache miss it reads the markup, which writes the .encode files, until endElement
	 * reports that the requested id has closed, then tries the cache again. Returns null on
	 * IOException or when the resource is still missing.
	 */
	public final synchronized Span loadImage(String resourceId, boolean keep){
		this.href = resourceId;
		Span rc = loadBitmap(keep);
		if(rc == null){
			synchronized(this){
				try {
					// A new reader starts after clearAll with read(false); an existing reader is
					// driven with read(true).
					if(this.loader == null){
						this.loader = new ContentReader(this, StreamUtils.openStream(cacheDir), 10240);
						this.clearAll();
						loader.read(false);
					}else{
						loader.read(true);
					}
				} catch (IOException ex) {
					// Dropping the reader makes the next miss build a new one.
					loader = null;
					ex.printStackTrace();
					return null;
				} 
				rc = loadBitmap(keep);
				this.href = null;
			}
		}
		return rc;
	}
	
	/**
	 * Bounds are a third of the default screen width and height, ordered so that minLength is at
	 * most maxLength; 720 by 1280 gives 240 and 426, and 1280 by 720 gives the same pair after the
	 * swap.
	 */
	private Span loadBitmap(boolean keep){
		Span rc = null;
		byte[] bytes = loadBytes();
		if(bytes != null){
			int minLength = Metrics.defaultWidth / 3;
			int maxLength = Metrics.defaultHeight / 3;
			if(minLength > maxLength){
				int tmp = minLength;
				minLength = maxLength;
				maxLength = tmp;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if(keep)
				options.inSampleSize = UmdBook.calcSampleSize(bytes, minLength, maxLength); 
			// When keep is false only the bounds are decoded, so the Span gets outWidth and
			// outHeight with a null bitmap.
			options.inJustDecodeBounds = !keep;
			Bitmap rawBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			this.href = null;
			rc = new Span(options.outWidth, options.outHeight, rawBitmap);
		}
		return rc;
	}
	
	@Override
	public final boolean acceptsImages(){
		return true;
	}
	
	/**
	 * Appends the id directly to the cache directory string, with no separator added.
	 */
	private static String buildPath(int bookId, String id, String cacheDir){
		StringBuilder sb = new StringBuilder(String.valueOf(BookParser.getCacheDir(bookId, cacheDir)));
		sb.append(id);
		return sb.toString();
	}
	
	private static String buildEncodedPath(int bookId, String id, String cacheDir){
		StringBuilder sb = new StringBuilder(String.valueOf(BookParser.getCacheDir(bookId, cacheDir)));
		sb.append(id).append(".encode");
		return sb.toString();
	}
	
	/**
	 * Accepts a path only if its canonical form lies under the cache directory. A base that does
	 * not end in a separator is a file-name prefix, so its parent is used instead: for base
	 * "/c/7", the path "/c/7img" is checked against "/c/". Any IOException gives false.
	 */
	private static boolean isInCacheDir(int bookId, String path, String cacheDir){
		String base = String.valueOf(BookParser.getCacheDir(bookId, cacheDir));
		try{
			File dir = new File(base).getCanonicalFile();
			if(base.length() > 0){
				char last = base.charAt(base.length() - 1);
				if(last != '/' && last != File.separatorChar){
					dir = dir.getParentFile();
					if(dir == null)
						return false;
				}
			}
			String prefix = dir.getPath();
			if(!prefix.endsWith(File.separator))
				prefix += File.separator;
			return new File(path).getCanonicalPath().startsWith(prefix);
		}catch(IOException ex){
			return false;
		}
	}
	
    /**
     * Maps a base64 alphabet byte to its value from 0 to 63. '=' becomes 64, so padding still
     * fills a group slot, and any other byte gives -1, so the decoder skips it.
     */
    private static byte decodeBase64Char(byte code) {
        byte ch;
        switch (code) {
            case (byte) 'A':
            case (byte) 'B':
            case (byte) 'C':
            case (byte) 'D':
            case (byte) 'E':
            case (byte) 'F':
            case (byte) 'G':
            case (byte) 'H':
            case (byte) 'I':
            case (byte) 'J':
            case (byte) 'K':
            case (byte) 'L':
            case (byte) 'M':
            case (byte) 'N':
            case (byte) 'O':
            case (byte) 'P':
            case (byte) 'Q':
            case (byte) 'R':
            case (byte) 'S':
            case (byte) 'T':
            case (byte) 'U':
            case (byte) 'V':
            case (byte) 'W':
            case (byte) 'X':
            case (byte) 'Y':
            case (byte) 'Z':
                ch = (byte)(code - (byte) 'A');
                break;
            case (byte) 'a':
            case (byte) 'b':
            case (byte) 'c':
            case (byte) 'd':
            case (byte) 'e':
            case (byte) 'f':
            case (byte) 'g':
            case (byte) 'h':
            case (byte) 'i':
            case (byte) 'j':
            case (byte) 'k':
            case (byte) 'l':
            case (byte) 'm':
            case (byte) 'n':
            case (byte) 'o':
            case (byte) 'p':
            case (byte) 'q':
            case (byte) 'r':
            case (byte) 's':
            case (byte) 't':
            case (byte) 'u':
            case (byte) 'v':
            case (byte) 'w':
            case (byte) 'x':
            case (byte) 'y':
            case (byte) 'z':
                ch = (byte)(code - (byte) 'a' + 26);
                break;
            case (byte) '0':
            case (byte) '1':
            case (byte) '2':
            case (byte) '3':
            case (byte) '4':
            case (byte) '5':
            case (byte) '6':
            case (byte) '7':
            case (byte) '8':
            case (byte) '9':
                ch = (byte)(code - (byte) '0' + 52);
                break;
            case (byte) '+':
                ch = 62;
                break;
            case (byte) '/':
                ch = 63;
                break;
            case (byte) '=':
                ch = 64;
                break;
            default:
                ch = -1;
                break;
        }
        return ch;
    }

	
	// Reads the cached image; on first use it is decoded from its base64 ".encode" file,
	// which is then deleted and replaced by the decoded file.
	private byte[] loadBytes(){
		// Both the decoded and the encoded path must resolve inside the cache directory before
		// either file is touched.
		if(!isInCacheDir(bookId, buildPath(bookId, href, cacheDir), cacheDir)
				|| !isInCacheDir(bookId, buildEncodedPath(bookId, href, cacheDir), cacheDir))
			return null;
		File image = new File(buildPath(bookId, href, cacheDir));
		// A file decoded earlier is read with a single read call into an array of its length. If
		// closing it fails, the method falls through to the encoded file.
		if(image.isFile() && image.exists()){
			FileInputStream fis = null;
			byte[] bytes = null;
			try{
		        fis = new FileInputStream(image);
		        bytes = new byte[(int) image.length()];
		        fis.read(bytes);
			}catch(Exception ex){
				ex.printStackTrace();
				try{
					fis.close();
				}catch(Exception closeEx){
					closeEx.printStackTrace();
				}
				return null;
			}
			try{
				fis.close();
				return bytes;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		image = new File(buildEncodedPath(bookId, href, cacheDir));		
		if(!image.exists())
			return null;
		
		FileInputStream fis = null;
		byte[] base64Bytes = null;
		int length = 0;
		try{
	        fis = new FileInputStream(image);
	        length = (int) image.length();
	        base64Bytes = new byte[length];
	        fis.read(base64Bytes);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			// The encoded file is deleted here whether or not reading it succeeded.
			try{
				fis.close();
				image.delete();
			}catch(Exception ex){
				ex.printStackTrace();
				return null;
			}
		}		
		
        // Every four base64 characters yield three bytes, so length * 3 / 4 plus a little slack
        // bounds the output.
        byte[] jpeg = new byte[length * 3 / 4 + 4];
        try{
        	FileOutputStream fos = new FileOutputStream(buildPath(bookId, href, cacheDir));
	        byte ch0;
	        byte ch1;
	        byte ch2;
	        byte ch3;
	        int pos = 0;
	        int i = 0;
	        // Each pass fills one group of four values. If the text ends inside a group, the
	        // missing values stay -1 and three bytes are still written.
	        while (i < length) {
	            // characters outside the base64 alphabet are skipped
	            ch0 = -1;
	            while (i < length && ch0 == -1) {
	                ch0 = decodeBase64Char(base64Bytes[i++]);
	            }
	            ch1 = -1;
	            while (i < length && ch1 == -1) {
	                ch1 = decodeBase64Char(base64Bytes[i++]);
	            }
	            ch2 = -1;
	            while (i < length && ch2 == -1) {
	                ch2 = decodeBase64Char(base64Bytes[i++]);
	            }
	            ch3 = -1;
	            while (i < length && ch3 == -1) {
	                ch3 = decodeBase64Char(base64Bytes[i++]);
	            }
	            // Packs four 6-bit values into three bytes. For "TWFu" the values 19, 22, 5 and 46
	            // give 76|1 = 77, 6<<4|1 = 97 and 320|46 = 366, which truncates to 110: "Man".
	            jpeg[pos++] = (byte) (ch0 << 2 | ch1 >> 4);
	            jpeg[pos++] = (byte) ((ch1 & 0xf) << 4 | (ch2 >> 2) & 0xf);
	            jpeg[pos++] = (byte) (ch2 << 6 | ch3);
	        }
	        // Only the pos bytes are saved to disk, but the whole buffer, unused trailing bytes
	        // included, is returned.
	        fos.write(jpeg, 0, pos);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
		return jpeg;
	}
	
	private OutputStreamWriter writer;
	
	@Override
	public final boolean endElement(String name){
		switch(TagTable.lookup(name)){	
			case 24:
				// Closing the writer flushes the extracted text to the .encode file.
				if(id != null){
					try {
						writer.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if(id != null && id.equalsIgnoreCase(href)){
					id = null;
					return true;
				}
				id = null;
				break;
			case 12:
				inDefs = false;
				break;
			case 35:
				if(loading && href == null)
					return true;
				break;
			default:
				break;
		}
		return false;
	}
	
	@Override
	public final boolean startElement(String name, Attributes atts){
		switch(TagTable.lookup(name)){
			case 24:
				id = atts.getValue("id");
				// An id whose .encode path would leave the cache directory is dropped, so no
				// writer is opened for it.
				if(id != null && !isInCacheDir(bookId, buildEncodedPath(bookId, id, cacheDir), cacheDir)){
					id = null;
				}
				if(id != null && id.length() > 0){
					try {
						writer = new OutputStreamWriter(
								new FileOutputStream(buildEncodedPath(bookId, id, cacheDir)), "UTF-8");
					} catch (UnsupportedEncodingException ex) {
						ex.printStackTrace();
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				break;
			case 12:
				inDefs = true;
				break;
			case 23:
				{
					String resource = getAttribute(atts, "http://www.w3.org/1999/xlink", "href");
					// Only fragment references of at least two characters count, and only during a
					// scan inside tag code 12; "#img3" sets href to "img3".
					if(resource != null && resource.length() > 1){
						char fc = resource.charAt(0);
						if(fc == '#' && loading && inDefs){
							this.href = resource.substring(1);
						}
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	@Override
	public final boolean characters(char[] chars, int start, int length){
		if(length > 0){
			if(id != null && writer != null){
				try {
					writer.write(chars, start, length);
				} catch (IOException ex) {
				}
			}
		}
		return false;
	}
	
	@Override
	public final void reset(){
		loader = null;
	}
}
