/*
 * Wraps an XmlPull parser so callers see integer event codes and get BookException instead of the
 * library's exception. setInput builds a fresh parser for each stream and must run before any
 * other method, because every call goes through the parser field. next and getEventType both pass
 * events through map, so text events arrive as 6 and every other event keeps its XmlPullParser
 * value.
 */
package com.jb.book.error;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull reader of XML tokens: 1 end of document, 2 start tag, 3 end tag, 6 text. Tag and attribute
 * names come back lower-cased as written, prefix included ("dc:title"). Parse errors are thrown as
 * BookException.
 */
public final class XmlTokenReader {
	private XmlPullParser parser;

	public final void setInput(InputStream in, String encoding) throws BookException {
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new BookException();
		}
	}

	public final int getEventType() throws BookException {
		try {
			return map(parser.getEventType());
		} catch (XmlPullParserException e) {
			throw new BookException();
		}
	}

	public final int next() throws BookException, IOException {
		try {
			return map(parser.next());
		} catch (XmlPullParserException e) {
			throw new BookException();
		}
	}

	/**
	 * Only the text event is renumbered; start tag 2, end tag 3 and end of document 1 already
	 * match XmlPullParser's own values.
	 */
	private static int map(int event) {
		return event == XmlPullParser.TEXT ? 6 : event;
	}

	public final String getName() {
		String name = parser.getName();
		return name == null ? null : name.toLowerCase();
	}

	/**
	 * Names are compared ignoring case and the first match wins; the result is null when no
	 * attribute has that name.
	 */
	public final String getAttribute(String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase(name)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	public final String getText() {
		return parser.getText();
	}
}
