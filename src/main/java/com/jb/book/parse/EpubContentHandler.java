/*
 * Turns one XHTML section of an EPUB into ordered Marker items appended to a BookState's
 * bookmarks, working as a SAX handler. startElement and endElement track whether parsing is inside
 * body and whether a paragraph or heading is open. characters either buffers text for that element
 * or emits it at once as a type-1 text item. Buffered text is flushed as one item when the element
 * ends or an inline image starts. Images are resolved against the section file's directory, opened
 * through the parser and recorded as type-4 items with their pixel size.
 */
package com.jb.book.parse;

import android.graphics.BitmapFactory;

import com.jb.book.parse.model.BookState;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;

import java.io.File;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class EpubContentHandler extends DefaultHandler{
	
	/**
	 * Directory of the section file, used to resolve relative image references; empty when the
	 * file has no parent.
	 */
	private String baseDir;
	private EpubBookParser parser;
	private BookState result;
	/**
	 * Copied from the BookState's pageIndex at construction, so every Marker from this handler
	 * carries the same section.
	 */
	private int sectionIndex;
	
	public EpubContentHandler(EpubBookParser eps, BookState bgi, String file) {
		super();
		parser = eps;
		result = bgi;
		sectionIndex = result.pageIndex;
		baseDir = new File(file).getParent();
		if(baseDir == null) {
			baseDir = "";
		}else if(baseDir.endsWith(File.separator)) {
			baseDir = baseDir.substring(0, baseDir.length());
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		// Text outside body, such as in head, is dropped.
		if(!inBody) {
			return;
		}
		switch(currentState) {
			case EPS_PARAGRAPH:
			case EPS_HEAD:
				textBuffer.append(ch, start, length);
				break;
			default:
				// Outside a paragraph or heading, each chunk becomes its own item at once; a chunk
				// that is just a single newline is skipped.
				if(length > 0 && (length != 1 || ch[start] != '\n')) {
					// type 1: text item
					result.bookmarks.add(new Marker(parser.bookId, sectionIndex, itemIndex++, 1, 
							EpubBookParser.indentParagraph(parser, String.valueOf(ch, start, length))));
				}
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// When the qualified name is empty, the local name is used instead, as in startElement.
		if(name.length() == 0) {
			name = localName;
		}
		// The flag is cleared first, so the body end tag itself stops at the next check.
		if(name.equals("body")) {
			inBody = false;
		}
		if(!inBody) {
			return;
		}
		String s;
		if(name.equals("p")) {
			currentState = ElementKind.EPS_NULL;
			s = textBuffer.toString();
			// An empty paragraph adds no item, but the buffer is still cleared.
			if(s != null && s.length() > 0) {
				result.bookmarks.add(new Marker(parser.bookId, sectionIndex, itemIndex++, 1, 
						EpubBookParser.indentParagraph(parser, s)));
			}
			textBuffer.delete(0, textBuffer.length());
		}else if(name.equals("h1") || name.equals("h2") || name.equals("h3") || name.equals("h4") || name.equals("h5") || name.equals("h6")) {
			currentState = ElementKind.EPS_NULL;
			s = textBuffer.toString();
			if(s != null && s.length() > 0) {
				result.bookmarks.add(new Marker(parser.bookId, sectionIndex, itemIndex++, 1, 
						EpubBookParser.indentParagraph(parser, s)));
			}
			textBuffer.delete(0, textBuffer.length());
		}
		currentTag = null;
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(name.length() != 0) {
			currentTag = name;
		}else {
			currentTag = localName;
		}
		if(currentTag.equals("body")) {
			inBody = true;
		}
		if(!inBody) {
			return;
		}
		if(currentTag.equals("p")) {
			currentState = ElementKind.EPS_PARAGRAPH;
		}else if(currentTag.equals("h1")||currentTag.equals("h2")||
				currentTag.equals("h3")||currentTag.equals("h4")||
				currentTag.equals("h5")||currentTag.equals("h6")) {
			currentState = ElementKind.EPS_HEAD;
		}else if(currentTag.equals("img")) {
			// Inside a paragraph or heading the state is left unchanged, so text after the image
			// keeps buffering into the same element.
			if(currentState == ElementKind.EPS_PARAGRAPH || currentState == ElementKind.EPS_HEAD) {
				// Text before an inline image becomes its own item so that reading order is kept.
				String s = textBuffer.toString();
				if(s.length() > 0) {
					result.bookmarks.add(new Marker(parser.bookId, sectionIndex, itemIndex++, 1, 
							EpubBookParser.indentParagraph(parser, s)));
				}
				textBuffer.delete(0, textBuffer.length());
			}else {
				currentState = ElementKind.EPS_IMG;
			}
			loadImage(attributes.getValue("src"));
		}else if(currentTag.equals("image")) {
			currentState = ElementKind.EPS_IMG;
			// SVG image elements carry their target in the xlink:href attribute rather than src.
			loadImage(attributes.getValue("xlink:href"));
		}
	}
	
	/**
	 * Only one leading "../" is resolved, by dropping the last segment of baseDir: baseDir
	 * "OEBPS/Text" with "../Images/a.jpg" gives "OEBPS/Images/a.jpg". A missing attribute leaves
	 * href null.
	 */
	private void loadImage(final String file) {
		String localPath = baseDir;
		String href = file;
		if(localPath != null && href != null) {
			if(href.startsWith("../")) {
				if(localPath.lastIndexOf('/') >= 0) {
					localPath = localPath.substring(0, localPath.lastIndexOf('/'));
				}
				href = href.substring(3);
			}
			// An empty base directory leaves the reference as given.
			if(localPath.length() > 0) {
				href = localPath + File.separator + href;
			}
		}else {
			href = null;
		}
		final InputStream is = EpubBookParser.openEntryFor(parser, href);
		if(is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image bounds are decoded, so no pixel data is loaded; the item records
			// width, height and the resolved path.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			// A stream that does not decode to a positive size adds no item.
			if (options.outWidth > 0 && options.outHeight > 0) {
				// type 4: image item
				result.bookmarks.add(new Marker(parser.bookId, sectionIndex, itemIndex++, 4, new Span(options.outWidth, options.outHeight, href)));
			}
		}
	}
	
	private boolean inBody = false;
	private ElementKind currentState = ElementKind.EPS_NULL;
	/**
	 * Goes up by one with every item added, giving each Marker its position within the section.
	 */
	private int itemIndex = 0;
	private String currentTag = null;
	/**
	 * Collects the text of the open paragraph or heading across several characters calls.
	 */
	private StringBuffer textBuffer = new StringBuffer();
}
