/*
 * Plain holder for content text, its type and a src reference, in public fields.
 */
package com.jb.bookstore.opds.model;

public final class Content
{
	// public members
	public String text;
	public String type;
	public String src;
}
