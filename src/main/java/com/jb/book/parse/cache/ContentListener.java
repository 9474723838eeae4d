/*
 * Declares callbacks that mirror SAX parsing events (element start and end, character data,
 * ignorable whitespace), plus reset, a pending-text check, attribute setting and image retrieval.
 * Each event callback returns a boolean to the reader that drives it.
 */
package com.jb.book.parse.cache;

import org.xml.sax.Attributes;

import java.util.List;
import java.util.Map;

public abstract interface ContentListener{
	public abstract boolean acceptsImages();
	public abstract boolean endElement(String name);
	public abstract boolean startElement(String name, Attributes atts);
	public abstract boolean characters(char[] ch , int start , int length);
	public abstract void reset();
	public abstract boolean ignorableWhitespace(char[] ch , int start , int length);
	public abstract boolean hasPendingText();
	public abstract List getImages();	
	public abstract void setAttributes(@SuppressWarnings("rawtypes") Map attrs);
}
