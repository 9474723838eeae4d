/*
 * Holds one catalog entry from an OPDS feed and picks links out of its links list by rel and
 * numeric type. Each finder scans the links in order and returns the first match, or null, or
 * false for the boolean check, when the list is null or empty.
 */
package com.jb.bookstore.opds.model;

import java.util.ArrayList;
import java.util.Iterator;

public final class Entry
{
	// public methods

	public Link getThumbnailLink()
	{
		if ( links == null || links.size() == 0 )
		{
			return null;
		}
		
		// A thumbnail is a link whose rel is either OPDS thumbnail URI and whose type is 3.
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			final String rel = link.rel;
			final int kind = link.type;
			if ( rel != null && ( rel.equals( "http://opds-spec.org/image/thumbnail" ) || rel.equals( "http://opds-spec.org/thumbnail" ) ) && kind == 3 )
			{
				return link;
			}
		}
		
		return null;
	}
	
	public Link getImageLink()
	{
		if ( links == null || links.size() == 0 )
		{
			return null;
		}
		
		// Runs the same scan as the thumbnail finder, but matches the image or cover rel instead.
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			final String rel = link.rel;
			final int kind = link.type;
			if ( rel != null && ( rel.equals( "http://opds-spec.org/image" ) || rel.equals( "http://opds-spec.org/cover" ) ) && kind == 3 )
			{
				return link;
			}
		}
		
		return null;
	}
	
	public Link getNavigationLink()
	{
		if ( links == null || links.size() == 0 )
		{
			return null;
		}
		
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			
			if ( link.type == 2 )
			{
				return link;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns null when there are no links at all, but an empty list when links exist and none has
	 * type 2.
	 */
	public ArrayList getNavigationLinks()
	{
		if ( links == null || links.size() == 0 )
		{
			return null;
		}
		
		ArrayList items = new ArrayList();
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			
			if ( link.type == 2 )
			{
				items.add( link );
			}
		}
		
		return items;
	}
	
	public boolean hasAcquisitionLink()
	{
		if ( links == null || links.size() == 0 )
		{
			return false;
		}
		
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			String rel = link.rel;
			final int kind = link.type;
			boolean isAcquisition;

			// A rel starting with the acquisition prefix counts when the type is not 1; without a
			// rel, types 4, 5 and 6 count.
			if ( rel != null )
			{
				isAcquisition = rel.startsWith( "http://opds-spec.org/acquisition" );
				if ( isAcquisition )
				{
					if ( kind != 1 )
					{
						return true;
					}
				}
			}
			else
			{
				isAcquisition = ( kind == 4 || kind == 5 || kind == 6 );
				if ( isAcquisition )
				{
					if ( kind != 1 )
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	// public members
	public String id;
	public String updated;
	public String published;
	public String title;

	public ArrayList contents = new ArrayList();
	public String source;
	public String language;
	public String rights;
	public String content;

	public ArrayList categories = new ArrayList();
	/**
	 * Holds Link objects, and every finder above reads only this list.
	 */
	public ArrayList links = new ArrayList();
	
	public String summary;
	public String author;
	public String publisher;

	public ArrayList authors = new ArrayList();
	public String contributor;
	public String issued;
	public String extent;
}
