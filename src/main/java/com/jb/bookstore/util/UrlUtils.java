/*
 * Cuts a URL down to its scheme and host.
 */
package com.jb.bookstore.util;

public final class UrlUtils
{
	public static String getBaseUrl( String url )
	{
		if ( url == null || url.length() == 0 )
		{
			return url;
		}
		
		try
		{
			final int firstOffset = url.indexOf( "//" ) + 2;
			final int secondOffset = url.indexOf( "/", firstOffset );
			
			return url.substring( 0, secondOffset );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return url;
		}
	}
}
