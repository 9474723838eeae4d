/*
 * Pull-parses an XML stream with namespaces turned on and forwards each event to one
 * ContentListener, which can pause the loop by returning true. The caller resumes with read(true),
 * so a document can be consumed in several steps while the parser and stream stay open between
 * them. The stream is closed only at the end of the document or on an error.
 */
package com.jb.book.parse.cache;

import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams an XML document to a ContentListener: element starts and ends by local name, text as
 * characters (whitespace-only text as ignorableWhitespace). Reading pauses when a callback returns
 * true and can go on from there. At the end of the document the stream is closed and the listener
 * reset. A document that is not well-formed, or ends inside an element, is reported as an
 * IOException.
 */
public final class ContentReader {
	private ContentListener listener;
	private InputStream input;
	private XmlPullParser parser;

	public ContentReader(ContentListener listener, InputStream in, int bufferSize) throws IOException {
		this.listener = listener;
		this.input = new BufferedInputStream(in, bufferSize);
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			// With namespace processing on, getName returns the local name without its prefix and
			// each attribute gets its namespace URI.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(input, null);
		} catch (XmlPullParserException ex) {
			input.close();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * With resume set, reading goes on after the event that paused it. Returns true when a callback
	 * paused the reading, false at the end of the document.
	 */
	public final boolean read(boolean resume) throws IOException {
		try {
			// The first read dispatches the current event, which is START_DOCUMENT and is ignored;
			// a paused read must resume with next(), since read(false) would dispatch the pausing
			// event a second time.
			int event = resume ? parser.next() : parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (dispatch(event)) {
					return true;
				}
				event = parser.next();
			}
			// A positive depth at the end means elements were left open, and this is reported like
			// any other parse error.
			if (parser.getDepth() > 0) {
				throw new XmlPullParserException("unexpected end of document");
			}
		} catch (XmlPullParserException ex) {
			input.close();
			throw new IOException(ex.getMessage());
		}
		input.close();
		listener.reset();
		return false;
	}

	private boolean dispatch(int event) throws XmlPullParserException {
		switch (event) {
		case XmlPullParser.START_TAG:
			AttributesImpl atts = new AttributesImpl();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String prefix = parser.getAttributePrefix(i);
				String name = parser.getAttributeName(i);
				// The qualified name is rebuilt as prefix:name, so "l" and "href" give "l:href";
				// an attribute without a prefix keeps its bare name.
				atts.addAttribute(parser.getAttributeNamespace(i), name,
						prefix == null ? name : prefix + ":" + name, "CDATA", parser.getAttributeValue(i));
			}
			return listener.startElement(parser.getName(), atts);
		case XmlPullParser.END_TAG:
			return listener.endElement(parser.getName());
		case XmlPullParser.TEXT:
			char[] text = parser.getText().toCharArray();
			if (parser.isWhitespace()) {
				return listener.ignorableWhitespace(text, 0, text.length);
			}
			return listener.characters(text, 0, text.length);
		default:
			return false;
		}
	}
}
