/*
 * Parses an OPDS/Atom feed stream within its constructor. The bytes are decoded as UTF-8 and fed
 * to a namespace-aware SAX reader with external entities switched off, with an AtomHandler that
 * reports the finished Feed through the listener's onResult. Failures reach the listener as
 * onFailure codes: 2 when the handler stopped because the document has no leading feed element,
 * and 1 for any other parse or I/O error.
 */
package com.jb.bookstore.parser;

import com.jb.bookstore.opds.AtomHandler;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class FeedParser {
    public FeedParser(InputStream inputStream, FeedListener feedListener, String str) {
        try {
            // The reader is given a character stream, so the parser reads already-decoded
            // characters and an encoding named in the XML declaration does not override UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            XMLReader xMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            try {
                xMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // local names are compared with ==: a namespace-aware reader gives interned local names
                xMLReader.setFeature("http://xml.org/sax/features/namespaces", true);
            } catch (SAXException ignored) {
                // the parser does not support switching these features
            }
            ContentHandler contentHandler = new AtomHandler(feedListener, str);
            xMLReader.setContentHandler(contentHandler);
            xMLReader.parse(new InputSource(inputStreamReader));
        } catch (SAXException e2) {
            e2.printStackTrace();
            if (e2.getMessage().equals("stop")) {
                feedListener.onFailure((byte) 2);
            } else {
                feedListener.onFailure((byte) 1);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            feedListener.onFailure((byte) 1);
        }
    }
}
