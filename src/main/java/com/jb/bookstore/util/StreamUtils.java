/*
 * Reads an input stream to its end, one byte per read call, into a byte array.
 */
package com.jb.bookstore.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils
{
	/**
	 * The stream is left open for the caller; because the method is static synchronized, calls run
	 * one at a time.
	 */
	public synchronized static byte[] readAllBytes( InputStream is ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while ( true )
		{
			int theByte = is.read();
			if ( theByte == -1 )
			{
				break;
			}
			baos.write( theByte );
		}
		baos.flush();
		
		return baos.toByteArray();
	}
}
