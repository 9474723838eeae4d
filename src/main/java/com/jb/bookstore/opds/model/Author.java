/*
 * Plain holder for an author's name, uri and email, set through public fields.
 */
package com.jb.bookstore.opds.model;

public final class Author
{
	// public members
	public String name;
	public String uri;
	public String email;
}
