/*
 * Serializable holder for one OPDS link with public fields; each link starts with its own empty
 * price list.
 */
package com.jb.bookstore.opds.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One feed or entry link. type: 1 html, 2 atom feed, 3 image, 4 epub, 5 pdf, 6 fb2, -1 other.
 */
public final class Link implements Serializable
{
	// public members
	public String href;
	public String rel;
	public String title;
	public String hreflang;
	public String activeFacet;
	public String facetGroup;
	public int type;

	public ArrayList prices = new ArrayList();
}
