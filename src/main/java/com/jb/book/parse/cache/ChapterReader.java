/*
 * Drives one pass over an FB2 file through ContentReader and turns element events into calls on
 * Fb2BookParser. seekChapter always starts again from the file's beginning with fresh flags.
 * startElement and endElement keep those flags so that only content inside a body is passed on,
 * apart from the description's book-title. Each section start either counts one more chapter or
 * pauses the reader when advanceChapter returns true.
 */
package com.jb.book.parse.cache;

import com.jb.book.parse.Fb2BookParser;

import org.xml.sax.Attributes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an FB2 file from its start and drives the Fb2BookParser callbacks: the first body begins
 * the chapters, each section advances to the next one (the parser stops the reading once the
 * chapter it wants is complete), section titles are marked, paragraphs become text markers and
 * images image markers, and the book-title of the description is captured.
 */
public final class ChapterReader extends AbstractContentListener {
	private static final String XLINK = "http://www.w3.org/1999/xlink";

	private String path;
	private Fb2BookParser parser;
	private InputStream input = null;
	private int chapter = -1;
	private boolean started = false;
	private boolean inBody = false;
	private boolean inTitle = false;
	private int lastTag = 0;

	public ChapterReader(String path, Fb2BookParser parser) {
		this.path = path;
		this.parser = parser;
	}

	/**
	 * Reads the file again from its start. Returns false when it cannot be read, is not well-formed
	 * or has no body.
	 */
	public final synchronized boolean seekChapter(int index) {
		// Closes a stream left open by an earlier pass before the file is opened again.
		reset();
		chapter = -1;
		started = inBody = inTitle = false;
		try {
			input = StreamUtils.openStream(path);
			// read returns true when a section start paused it; false means the whole file was
			// read, so the last chapter is finished here, unless no body ever began.
			if (!new ContentReader(this, input, 10240).read(false)) {
				if (!started) {
					return false;
				}
				parser.finishLastChapter();
			}
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			reset();
		}
	}

	/**
	 * The chapter being read, counted from 0.
	 */
	public final int currentChapter() {
		return chapter;
	}

	@Override
	public final boolean acceptsImages() {
		return false;
	}

	@Override
	public final boolean startElement(String name, Attributes atts) {
		int tag = TagTable.lookup(name);
		// lastTag holds the previous start tag and is cleared by any end tag, so parent is 2 only
		// for an element that directly opens a section: in <section><title> the title is a section
		// title, in <section><p/><title> it is not.
		int parent = lastTag;
		lastTag = tag;
		if (tag == 1) {
			if (!started) {
				started = true;
				parser.beginChapter();
			}
			inBody = true;
		} else if (tag == 9) {
			parser.enableCapture();
		}
		if (!inBody) {
			return false;
		}
		switch (tag) {
		case 2:
			// Pending text belongs to the previous chapter, so it is flushed before the chapter
			// changes; chapter starts at -1, so the first section makes it 0.
			parser.flushText();
			if (parser.advanceChapter(0)) {
				return true;
			}
			chapter++;
			break;
		case 3:
			if (parent == 2) {
				inTitle = true;
				parser.beginTitle();
			}
			break;
		case 4:
			parser.appendEntity();
			break;
		case 8:
			// An empty line has no content of its own, so it is flushed at once instead of waiting
			// for an end tag.
			parser.appendEntity();
			parser.flushText();
			break;
		case 23:
			String href = getAttribute(atts, XLINK, "href");
			// Only local links are kept: "#img1" gives the block text "img1", while a bare "#" or
			// an outside address is skipped.
			if (href != null && href.length() > 1 && href.charAt(0) == '#') {
				parser.appendByte((byte) '\n');
				parser.addMarker((byte) '\n');
				parser.addBlockText(href.substring(1));
				parser.popByte();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public final boolean endElement(String name) {
		lastTag = 0;
		switch (TagTable.lookup(name)) {
		case 1:
			parser.flushText();
			inBody = false;
			break;
		case 3:
			if (inTitle) {
				inTitle = false;
				parser.endTitle();
			}
			break;
		case 4:
			if (inBody) {
				parser.flushText();
			}
			break;
		case 9:
			parser.captureTitle();
			parser.disableCapture();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public final boolean characters(char[] ch, int start, int length) {
		parser.addText(ch, start, length, true);
		return false;
	}

	/**
	 * Closes the file being read.
	 */
	@Override
	public final void reset() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			input = null;
		}
	}
}
