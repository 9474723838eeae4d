/*
 * Plain holder for a category's term, scheme and label, set through public fields.
 */
package com.jb.bookstore.opds.model;

public final class Category
{
	// public members
	public String term;
	public String scheme;
	public String label;
}
