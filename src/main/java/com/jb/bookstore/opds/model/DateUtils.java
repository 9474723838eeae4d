/*
 * Cuts a date-time string down to its date part.
 */
package com.jb.bookstore.opds.model;

public final class DateUtils
{
	public static String trimToDate( String date )
	{
		if ( date == null )
		{
			return null;
		}
		
		int length = date.length();
		// Only lengths 4, 7, 10, 17, 20, or 22 and up pass; every other length gives null.
		if ( length != 4 && length != 7 && length != 10 && length != 17 && length != 20 && length < 22 )
		{
			return null;
		}
		
		StringBuilder buf = new StringBuilder();
		
		int index = 0;
		int dateLength = date.length();
		// Copies characters up to the first 'T'. A 10-char value with no 'T' comes back whole, and
		// a 20-char value with 'T' at index 10 keeps its first 10 chars.
		while ( index < dateLength )
		{
			char ch = date.charAt( index );
			
			if ( ch == 'T' )
			{
				break;
			}
			else if ( ch == '-' || ch == 'T' )
			{
				if ( ch == '-' )
				{
					buf.append( '-' );
				}
			}
			else
			{
				buf.append( ch );
			}
			
			index ++;
		}
		
		return buf.toString();
	}
}
