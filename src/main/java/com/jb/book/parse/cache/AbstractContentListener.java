/*
 * Base for ContentListener implementations that fills in the optional callbacks, so a subclass
 * only has to handle elements and text. Whitespace reaches the subclass through characters, and
 * getAttribute lets it read an attribute whose prefix varies between files.
 */
package com.jb.book.parse.cache;

import org.xml.sax.Attributes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Defaults for content listeners: whitespace is passed on as characters, no pending text and no
 * images are kept.
 */
public abstract class AbstractContentListener implements ContentListener {
	private Map attributes = null;

	@Override
	public boolean ignorableWhitespace(char[] ch, int start, int length) {
		return characters(ch, start, length);
	}

	@Override
	public boolean hasPendingText() {
		return false;
	}

	@Override
	public List getImages() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public void setAttributes(@SuppressWarnings("rawtypes") Map attrs) {
		attributes = attrs;
	}

	/**
	 * Drops the state kept here; subclasses keep their own.
	 */
	protected final void clearAll() {
		attributes = null;
	}

	/**
	 * The attribute in the given namespace, else the first one with that local name whatever its
	 * prefix ("l:href", "xlink:href").
	 */
	protected static String getAttribute(Attributes atts, String nsUri, String localName) {
		// The namespace lookup is tried first; the loop runs only while nothing was found and
		// stops at the first local-name match, so when both "l:href" and "xlink:href" miss the
		// namespace, the earlier one wins.
		String value = atts.getValue(nsUri, localName);
		for (int i = 0; value == null && i < atts.getLength(); i++) {
			if (localName.equals(atts.getLocalName(i))) {
				value = atts.getValue(i);
			}
		}
		return value;
	}
}
