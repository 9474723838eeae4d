/*
 * Holds one parsed OPDS feed with its entries, categories, authors and links, and answers
 * pagination questions from the links list; it is Serializable.
 */
package com.jb.bookstore.opds.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class Feed implements Serializable
{
	// public methods

	public boolean hasPaginationLinks()
	{
		if ( links == null || links.size() == 0 )
		{
			return false;
		}
		
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			
			// Every link here must have a non-null rel, because equals is called on it directly; a
			// rel of either "next" or "previous" counts.
			if ( link.rel.equals( "next" ) || link.rel.equals( "previous" ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	public Link getNextLink()
	{
		if ( links == null || links.size() == 0 )
		{
			return null;
		}
		
		Iterator iter = links.iterator();
		while ( iter.hasNext() )
		{
			Link link = (Link)iter.next();
			
			// Returns the first link whose rel is "next", or null when there is none.
			if ( link.rel.equals( "next" ) )
			{
				return link;
			}
		}
		
		return null;
	}
	
	// public members
	public String id;

	public String title;
	public String subtitle;
	
	public String updated;
	
	public String icon;

	public String rights;
	public String author;
	public String generator;

	public ArrayList entries = new ArrayList();
	public ArrayList categories = new ArrayList();
	public ArrayList links = new ArrayList();

	public ArrayList authors = new ArrayList();
	public String totalResults;
	public String itemsPerPage;
	public String startIndex;
}
