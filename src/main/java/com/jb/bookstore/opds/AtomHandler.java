/*
 * Turns the SAX events of an Atom/OPDS catalog document into a Feed object and hands it to a
 * FeedListener when the root feed element closes. The state field names the element context being
 * read. For a recognised child, startElement moves into that child's state, clears the text buffer
 * and creates the Author, Entry, Category, Link or Price to fill. characters appends text to the
 * buffer. When the closing name matches the state's element, endElement stores the trimmed text or
 * the finished object in its parent and steps back to the parent context. Elements not recognised
 * in the current state leave the state unchanged and are otherwise ignored, though their character
 * data stays in the buffer until the next takeText.
 */
package com.jb.bookstore.opds;

import com.jb.bookstore.parser.FeedListener;
import com.jb.bookstore.opds.model.Author;
import com.jb.bookstore.opds.model.Category;
import com.jb.bookstore.opds.model.Content;
import com.jb.bookstore.opds.model.DateUtils;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Feed;
import com.jb.bookstore.opds.model.Link;
import com.jb.bookstore.opds.model.Price;
import com.jb.bookstore.util.UrlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class AtomHandler extends DefaultHandler {
    /**
     * State codes held in state, where 1 is the feed context and 12 the entry context and the rest
     * each name a child element being read. Each child's endElement case returns to the context it
     * came from, for example 20 to 22 back to 19, and 30 back to 15. The codes are only compared
     * in the switches, and all of them are distinct.
     */
    private static final int AUTHOR_EMAIL = 22;
    private static final int AUTHOR_NAME = 20;
    private static final int AUTHOR_URI = 21;
    private static final int COMMON_CONTRIBUTOR = 26;
    private static final int COMMON_CONTRIBUTOR_AUTHOR = 19;
    private static final int COMMON_CONTRIBUTOR_AUTHOR_EMAIL = 11;
    private static final int COMMON_CONTRIBUTOR_AUTHOR_NAME = 9;
    private static final int COMMON_CONTRIBUTOR_AUTHOR_URI = 10;
    private static final int DCTERMS_EXTENT = 29;
    private static final int DCTERMS_ISSUED = 28;
    private static final int DCTERMS_LANGUAGE = 27;
    private static final int DCTERMS_RIGHTS = 24;
    private static final int ENTRY_CATEGORY = 13;
    private static final int ENTRY_CONTENT = 18;
    private static final int ENTRY_ID = 17;
    private static final int ENTRY_LINK = 15;
    private static final int ENTRY_PRICE = 30;
    private static final int ENTRY_PUBLISHED = 25;
    private static final int ENTRY_SUMMARY = 23;
    private static final int ENTRY_TITLE = 14;
    private static final int ENTRY_UPDATED = 16;
    private static final int FEED_AUTHOR = 8;
    private static final int FEED_ENTRY = 12;
    private static final int FEED_ICON = 2;
    private static final int FEED_ID = 3;
    private static final int FEED_LINK = 7;
    private static final int FEED_SUBTITLE = 6;
    private static final int FEED_TITLE = 4;
    private static final int FEED_UPDATED = 5;
    private static final int OPENSEARCH_ITEMSPERPAGE = 51;
    private static final int OPENSEARCH_STARTINDEX = 52;
    private static final int OPENSEARCH_TOTALRESULTS = 50;
    /**
     * Objects under construction: feed lives from the opening to the closing root element. author
     * and link are shared by the feed-level and entry-level states, so each is created at its
     * start tag and set to null once added to its parent.
     */
    private Feed feed;
    private Author author;
    private String baseUrl;
    private FeedListener listener;
    private Entry entry;
    private Link link;
    private Category category;
    // element currently being read; 0 until the root feed element is found
    private int state = 0;
    /**
     * Character data of the element being read. characters may deliver one element's text in
     * several pieces, so it is accumulated here and emptied by takeText.
     */
    private final StringBuilder text = new StringBuilder();
    private Price price;

    /**
     * baseUrl is the reference that readLink resolves relative href values against.
     */
    public AtomHandler(FeedListener listener, String baseUrl) {
        this.listener = listener;
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the buffered text trimmed of surrounding whitespace, or null if only whitespace was
     * buffered, and empties the buffer in both cases. Start handlers call it just to discard text
     * left over from earlier siblings. End handlers skip the assignment on null, so an empty
     * element keeps the field's previous value.
     */
    private final String takeText() {
        char[] text = this.text.toString().trim().toCharArray();
        this.text.delete(0, this.text.length());
        if (text.length == 0) {
            return null;
        }
        return new String(text);
    }

    /**
     * Builds a new Link from a link element's attributes and keeps it in link. The matching
     * endElement case then adds it to the feed or entry, and a nested price can attach to it
     * before that.
     */
    private void readLink(Attributes attributes) {
        this.link = new Link();
        String href = attributes.getValue("href");
        if (!href.startsWith("http")) {
            if (href.startsWith("/")) {
                href = (new StringBuilder()).append(UrlUtils.getBaseUrl(this.baseUrl)).append(href).toString();
            } else {
                href = (new StringBuilder()).append(this.baseUrl.substring(0, 1 + this.baseUrl.lastIndexOf("/"))).append(href).toString();
            }
        }
        this.link.href = href;
        this.link.rel = attributes.getValue("rel");
        String type = attributes.getValue("type");
        // link type codes: 1 html, 2 atom feed, 3 image, 4 epub, 5 pdf, 6 fb2, -1 other
        if ((type == null) || (type.equals(""))) {
            this.link.type = -1;
        } else if (type.indexOf("application/atom+xml") != -1) {
            this.link.type = 2;
        } else if (type.indexOf("text/html") != -1) {
            this.link.type = 1;
        } else if ((type.indexOf("image/png") != -1) || (type.indexOf("image/jpeg") != -1) || (type.indexOf("image/x-icon") != -1)) {
            this.link.type = 3;
        } else if (type.indexOf("application/epub+zip") != -1) {
            this.link.type = 4;
        } else if (type.indexOf("application/pdf") != -1) {
            this.link.type = 5;
        } else if (type.indexOf("application/fb2+zip") != -1) {
            this.link.type = 6;
        } else {
            this.link.type = -1;
        }
        this.link.title = attributes.getValue("title");
        this.link.hreflang = attributes.getValue("hreflang");
        this.link.activeFacet = attributes.getValue("activeFacet");
        this.link.facetGroup = attributes.getValue("facetGroup");
    }

    /**
     * Only buffers the text; endElement decides from the state which field it belongs to.
     */
    @Override
    public final void characters(char[] cArr, int i, int i2) {
        this.text.append(cArr, i, i2);
    }

    @Override
    public final void endDocument() {
    }

    /**
     * Acts only when the closing name is the element the current state reads, so end tags of
     * nested unrecognised elements fall through without changing state.
     */
    @Override
    public final void endElement(String uri, String localName, String qName) {
        switch (this.state) {
            case 1:
                if (localName == "feed") {
                    // The finished Feed is delivered to the listener here, and the state returns
                    // to 0.
                    this.listener.onResult(this.feed);
                    this.state = 0;
                    return;
                } else {
                    return;
                }
            case FEED_ICON:
                if (localName == "icon") {
                    // Each text case empties the buffer through takeText whether or not it
                    // assigns, so leftover text cannot leak into the next field read.
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.icon = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case FEED_ID:
                if (localName == "id") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.id = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case FEED_TITLE:
                if (localName == "title") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.title = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case FEED_UPDATED:
                if (localName == "updated") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        // updated, published and issued values are converted with
                        // DateUtils.trimToDate instead of being stored as raw text.
                        feed.updated = DateUtils.trimToDate(trimmed);
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case FEED_SUBTITLE:
                if (localName == "subtitle") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.subtitle = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case 7:
                if (localName == "link") {
                    // The Link built by readLink at the start tag is complete now and moves into
                    // the feed's list.
                    this.feed.links.add(this.link);
                    this.state = 1;
                    this.link = null;
                    return;
                } else {
                    return;
                }
            case FEED_AUTHOR:
                if (localName == "author") {
                    // The feed-level author filled in states 9 to 11 is added and released; those
                    // states return to 8, not to 1.
                    this.feed.authors.add(this.author);
                    this.state = 1;
                    this.author = null;
                    return;
                } else {
                    return;
                }
            case COMMON_CONTRIBUTOR_AUTHOR_NAME:
                if (localName == "name") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.name = trimmed;
                    }
                    // Feed-author parts go back to state 8, so further name, uri or email children
                    // of the same author are still recognised.
                    this.state = FEED_AUTHOR;
                    return;
                } else {
                    return;
                }
            case 10:
                if (localName == "uri") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.uri = trimmed;
                    }
                    this.state = FEED_AUTHOR;
                    return;
                } else {
                    return;
                }
            case 11:
                if (localName == "email") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.email = trimmed;
                    }
                    this.state = FEED_AUTHOR;
                    return;
                } else {
                    return;
                }
            case 12:
                if (localName == "entry") {
                    // An entry is kept only if it has an acquisition link or a navigation link. An
                    // entry with neither is dropped, though the state still goes back to the feed
                    // context.
                    if (this.entry.hasAcquisitionLink()) {
                        this.feed.entries.add(this.entry);
                    } else if (this.entry.getNavigationLink() != null) {
                        this.feed.entries.add(this.entry);
                    }
                    this.state = 1;
                    this.entry = null;
                    return;
                } else {
                    return;
                }
            case 13:
                if (localName == "category") {
                    // The category's fields all come from attributes read at its start tag; text
                    // inside the element is not stored.
                    this.entry.categories.add(this.category);
                    this.state = FEED_ENTRY;
                    this.category = null;
                    return;
                } else {
                    return;
                }
            case 14:
                if (localName == "title") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.title = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 15:
                if (localName == "link") {
                    // Any prices read in state 30 were already attached to this link before it is
                    // added to the entry.
                    this.entry.links.add(this.link);
                    this.state = FEED_ENTRY;
                    this.link = null;
                    return;
                } else {
                    return;
                }
            case 16:
                if (localName == "updated") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.updated = DateUtils.trimToDate(trimmed);
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 17:
                if (localName == "id") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.id = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 18:
                if (localName == "content") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.content = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 19:
                if (localName == "author") {
                    // Entry authors use states 19 to 22, apart from the feed author's 8 to 11, so
                    // the name, uri and email cases know which context to return to while both
                    // write into the same author field.
                    this.entry.authors.add(this.author);
                    this.state = FEED_ENTRY;
                    this.author = null;
                    return;
                } else {
                    return;
                }
            case 20:
                if (localName == "name") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.name = trimmed;
                    }
                    this.state = 19;
                    return;
                } else {
                    return;
                }
            case 21:
                if (localName == "uri") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.uri = trimmed;
                    }
                    this.state = 19;
                    return;
                } else {
                    return;
                }
            case 22:
                if (localName == "email") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.author.email = trimmed;
                    }
                    this.state = 19;
                    return;
                } else {
                    return;
                }
            case 23:
                if (localName == "summary") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.summary = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 24:
                if (localName == "rights") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.rights = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 25:
                if (localName == "published") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.published = DateUtils.trimToDate(trimmed);
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 26:
                if (localName == "contributor") {
                    // Children of contributor such as name do not change state from 26, so their
                    // text is appended to the buffer too. The stored contributor is therefore the
                    // trimmed concatenation of all text inside the element.
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.contributor = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 27:
                if (localName == "language") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.language = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 28:
                if (localName == "issued") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.issued = DateUtils.trimToDate(trimmed);
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 29:
                if (localName == "extent") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        this.entry.extent = trimmed;
                    }
                    this.state = FEED_ENTRY;
                    return;
                } else {
                    return;
                }
            case 30:
                if (localName == "price") {
                    String trimmed = takeText();
                    // A price is attached to the current link only when it has text. An empty
                    // price element leaves price set but unattached, and the next price start tag
                    // replaces it. Either way the state returns to 15, so further prices of the
                    // same link can be read.
                    if (trimmed != null) {
                        this.price.value = trimmed;
                        this.link.prices.add(this.price);
                        this.price = null;
                    }
                    this.state = 15;
                    return;
                } else {
                    return;
                }
            case OPENSEARCH_TOTALRESULTS:
                // OpenSearch paging values are stored as the raw trimmed text, not parsed as
                // numbers.
                if (localName == "totalResults") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.totalResults = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case OPENSEARCH_ITEMSPERPAGE:
                if (localName == "itemsPerPage") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.itemsPerPage = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case OPENSEARCH_STARTINDEX:
                if (localName == "startIndex") {
                    String trimmed = takeText();
                    if (trimmed != null) {
                        feed.startIndex = trimmed;
                    }
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            default:
        }
    }

    @Override
    public final void startDocument() {
    }

    /**
     * Mirror of endElement: in the current context, a recognised child name picks the state to
     * read it in, creates any object it fills and discards stale buffered text; other names change
     * nothing.
     */
    @Override
    public final void startElement(String str, String str2, String str3,
            Attributes attributes) throws SAXException {
        switch (this.state) {
            case 0:
                // A feed start tag is accepted only in state 0. Any other first element reaches
                // the check below with feed still null and aborts parsing with the message stop,
                // which FeedParser reports as failure code 2. After a feed has closed, the state
                // is 0 again but feed is set, so later non-feed elements are ignored.
                if (str2 == "feed") {
                    this.feed = new Feed();
                    this.state = 1;
                }
                // the document does not start with a feed element
                if (this.feed == null) {
                    throw new SAXException("stop");
                }
                break;
            case 1:
                if (str2 == "id") {
                    this.state = FEED_ID;
                    takeText();
                    return;
                } else if (str2 == "title") {
                    this.state = FEED_TITLE;
                    takeText();
                    return;
                } else if (str2 == "updated") {
                    this.state = FEED_UPDATED;
                    takeText();
                    return;
                } else if (str2 == "subtitle") {
                    this.state = FEED_SUBTITLE;
                    takeText();
                    return;
                } else if (str2 == "link") {
                    // Link data lives in attributes, read here before the buffer is cleared; text
                    // inside a link element is never stored.
                    this.state = FEED_LINK;
                    readLink(attributes);
                    takeText();
                    return;
                } else if (str2 == "author") {
                    // author does not clear the buffer itself; its name, uri and email children
                    // each do so at their own start tag.
                    this.author = new Author();
                    this.state = FEED_AUTHOR;
                    return;
                } else if (str2 == "entry") {
                    this.entry = new Entry();
                    this.state = FEED_ENTRY;
                    return;
                } else if (str2 == "icon") {
                    this.state = FEED_ICON;
                    takeText();
                    return;
                } else if (str2 == "totalResults") {
                    this.state = OPENSEARCH_TOTALRESULTS;
                    takeText();
                    return;
                } else if (str2 == "itemsPerPage") {
                    this.state = OPENSEARCH_ITEMSPERPAGE;
                    takeText();
                    return;
                } else if (str2 == "startIndex") {
                    this.state = OPENSEARCH_STARTINDEX;
                    takeText();
                    return;
                } else {
                    return;
                }
            // The remaining states each read a leaf element or an open link or category, so start
            // tags met in them are ignored, including price inside a feed-level link.
            default:
                break;
            case FEED_AUTHOR:
                if (str2 == "name") {
                    this.state = COMMON_CONTRIBUTOR_AUTHOR_NAME;
                    takeText();
                    return;
                } else if (str2 == "uri") {
                    this.state = COMMON_CONTRIBUTOR_AUTHOR_URI;
                    takeText();
                    return;
                } else if (str2 == "email") {
                    this.state = COMMON_CONTRIBUTOR_AUTHOR_EMAIL;
                    takeText();
                    return;
                } else {
                    return;
                }
            case 12:
                // The object is added to the entry when the category closes.
                if (str2 == "category") {
                    this.state = ENTRY_CATEGORY;
                    this.category = new Category();
                    this.category.label = attributes.getValue("label");
                    this.category.scheme = attributes.getValue("scheme");
                    this.category.term = attributes.getValue("term");
                    takeText();
                    return;
                } else if (str2 == "title") {
                    this.state = ENTRY_TITLE;
                    takeText();
                    return;
                } else if (str2 == "link") {
                    this.state = ENTRY_LINK;
                    readLink(attributes);
                    takeText();
                    return;
                } else if (str2 == "updated") {
                    this.state = ENTRY_UPDATED;
                    takeText();
                    return;
                } else if (str2 == "id") {
                    this.state = ENTRY_ID;
                    takeText();
                    return;
                } else if (str2 == "content") {
                    this.state = ENTRY_CONTENT;
                    takeText();
                    return;
                } else if (str2 == "author") {
                    // The entry author gets a fresh Author, whose parts are read in states 20 to
                    // 22.
                    this.state = 19;
                    this.author = new Author();
                    takeText();
                    return;
                } else if (str2 == "summary") {
                    this.state = ENTRY_SUMMARY;
                    takeText();
                    return;
                } else if (str2 == "rights") {
                    this.state = DCTERMS_RIGHTS;
                    takeText();
                    return;
                } else if (str2 == "published") {
                    this.state = ENTRY_PUBLISHED;
                    takeText();
                    return;
                } else if (str2 == "contributor") {
                    this.state = COMMON_CONTRIBUTOR;
                    takeText();
                    return;
                } else if (str2 == "language") {
                    this.state = DCTERMS_LANGUAGE;
                    takeText();
                    return;
                } else if (str2 == "issued") {
                    this.state = DCTERMS_ISSUED;
                    takeText();
                    return;
                } else if (str2 == "extent") {
                    this.state = DCTERMS_EXTENT;
                    takeText();
                    return;
                } else {
                    return;
                }
            case ENTRY_LINK:
                if (str2 == "price") {
                    this.price = new Price();
                    // Prices are recognised only inside entry-level links. The currency comes from
                    // the currencycode attribute and the amount from the element text stored at
                    // the end tag.
                    this.price.currencyCode = attributes.getValue("currencycode");
                    this.state = ENTRY_PRICE;
                    return;
                } else {
                    return;
                }
            case COMMON_CONTRIBUTOR_AUTHOR:
                if (str2 == "name") {
                    this.state = AUTHOR_NAME;
                    takeText();
                    return;
                } else if (str2 == "uri") {
                    this.state = AUTHOR_URI;
                    takeText();
                    return;
                } else if (str2 == "email") {
                    this.state = AUTHOR_EMAIL;
                    takeText();
                    return;
                } else {
                    return;
                }
        }
    }
}
