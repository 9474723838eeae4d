/*
 * Passes Atom XML strings through FeedParser and checks what reaches FeedListener. The checks
 * cover feed and entry fields, per-link type codes, hrefs resolved against PAGE, prices, paging
 * links, which entries are kept, and failure codes for a wrong root or broken XML. Every assertion
 * follows parse directly, so the callbacks run before the constructor returns.
 */
package com.jb.bookstore.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jb.bookstore.opds.model.Author;
import com.jb.bookstore.opds.model.Entry;
import com.jb.bookstore.opds.model.Feed;
import com.jb.bookstore.opds.model.Link;
import com.jb.bookstore.opds.model.Price;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The Atom/OPDS rules of FeedParser + AtomHandler, as DownloadPage.parseBody runs them on a JVM parser. */
public class FeedParserTest {
	private static final String PAGE = "http://127.0.0.1:8000/opds/new.atom";
	/**
	 * HEAD opens the feed with the Atom, OPDS and OpenSearch namespaces plus a title and an
	 * updated time; each test appends its entries and must close with </feed>.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opds=\"http://opds-spec.org/2010/catalog\""
			+ " xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">"
			+ "<id>urn:x</id><title>New books</title><updated>2010-01-02T03:04:05Z</updated>";

	private Object result;
	/**
	 * Starts at -1 so a missing failure callback shows; neither field is reset between parses
	 * within one test.
	 */
	private int failure = -1;

	private void parse(String xml) {
		new FeedParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new FeedListener() {
			public void onResult(Object obj) {
				result = obj;
			}

			public void onFailure(byte code) {
				failure = code;
			}
		}, PAGE);
	}

	private static Link link(Entry e, int i) {
		// Links are indexed in document order, counting every link in the entry.
		return (Link) e.links.get(i);
	}

	@Test
	public void linkTypesHrefsAndFields() {
		parse(HEAD + "<entry><title>Sample Book</title><id>b1</id><author><name>Jane Doe</name></author>"
				+ "<summary> A short book. </summary>"
				+ "<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"image/png\" href=\"/covers/t.png\"/>"
				+ "<link rel=\"http://opds-spec.org/image\" type=\"image/jpeg\" href=\"c.jpg\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"https://h.example/b.epub\">"
				+ "<opds:price currencycode=\"USD\">1.50</opds:price></link>"
				+ "<link rel=\"related\" type=\"application/atom+xml;profile=opds-catalog\" href=\"/opds/catalog.atom\"/>"
				+ "<link rel=\"alternate\" type=\"text/html\" href=\"b.html\"/>"
				+ "<link type=\"application/pdf\" href=\"b.pdf\"/><link type=\"application/fb2+zip\" href=\"b.fb2\"/>"
				+ "<link type=\"text/plain\" href=\"b.txt\"/></entry></feed>");
		Feed feed = (Feed) result;
		assertEquals("New books", feed.title);
		// Only the date part of the updated timestamp is kept.
		assertEquals("2010-01-02", feed.updated);
		Entry e = (Entry) feed.entries.get(0);
		assertEquals("Sample Book", e.title);
		// Surrounding spaces are trimmed from the summary.
		assertEquals("A short book.", e.summary);
		assertEquals("Jane Doe", ((Author) e.authors.get(0)).name);
		// Expected codes in document order: both image links share 3, the acquisition link 4,
		// related 2, alternate 1, pdf 5, fb2 6, and text/plain -1.
		int[] types = {3, 3, 4, 2, 1, 5, 6, -1};
		for (int i = 0; i < types.length; i++) {
			assertEquals("link " + i, types[i], link(e, i).type);
		}
		// "/x" joins the page's scheme://host:port, "x" the page's folder, "http..." stays
		assertEquals("http://127.0.0.1:8000/covers/t.png", e.getThumbnailLink().href);
		assertEquals("http://127.0.0.1:8000/opds/c.jpg", e.getImageLink().href);
		assertEquals("https://h.example/b.epub", link(e, 2).href);
		assertEquals("http://127.0.0.1:8000/opds/catalog.atom", e.getNavigationLink().href);
		// The opds:price nested in the acquisition link is attached to that link, and its amount
		// is kept as text.
		Price price = (Price) link(e, 2).prices.get(0);
		assertEquals("1.50", price.value);
		assertEquals("USD", price.currencyCode);
		assertTrue(e.hasAcquisitionLink());
	}

	@Test
	public void pagingLinks() {
		parse(HEAD + "<link rel=\"self\" type=\"application/atom+xml\" href=\"/opds/new.atom\"/>"
				+ "<link rel=\"next\" type=\"application/atom+xml\" href=\"new2.atom\"/>"
				+ "<opensearch:totalResults>7</opensearch:totalResults></feed>");
		Feed feed = (Feed) result;
		assertTrue(feed.hasPaginationLinks());
		// A relative next href resolves against PAGE's folder, and totalResults is kept as a
		// string.
		assertEquals("http://127.0.0.1:8000/opds/new2.atom", feed.getNextLink().href);
		assertEquals("7", feed.totalResults);

		// With only a self link there is no paging, and getNextLink returns null.
		parse(HEAD + "<link rel=\"self\" type=\"application/atom+xml\" href=\"/opds/new2.atom\"/></feed>");
		assertFalse(((Feed) result).hasPaginationLinks());
		assertNull(((Feed) result).getNextLink());
	}

	@Test
	public void entriesWithoutAcquisitionOrFeedLinkAreDropped() {
		parse(HEAD
				+ "<entry><title>html only</title><link rel=\"alternate\" type=\"text/html\" href=\"a.html\"/></entry>"
				+ "<entry><title>html acquisition</title><link rel=\"http://opds-spec.org/acquisition\" type=\"text/html\" href=\"b.html\"/></entry>"
				+ "<entry><title>no links</title></entry>"
				+ "<entry><title>sub catalogue</title><link rel=\"subsection\" type=\"application/atom+xml\" href=\"sub.atom\"/></entry>"
				+ "<entry><title>bare pdf</title><link type=\"application/pdf\" href=\"x.pdf\"/></entry>"
				+ "</feed>");
		Feed feed = (Feed) result;
		// Kept entries have an Atom-typed link or a typed link with no rel; html-only,
		// html-acquisition and linkless entries are dropped, and document order is preserved.
		assertEquals(2, feed.entries.size());
		assertEquals("sub catalogue", ((Entry) feed.entries.get(0)).title);
		assertEquals("bare pdf", ((Entry) feed.entries.get(1)).title);
	}

	@Test
	public void nonFeedRootFailsWithCode2AndBadXmlWithCode1() {
		// result is still null here because this is the test's first parse.
		parse("<?xml version=\"1.0\"?><html><body/></html>");
		assertNull(result);
		assertEquals(2, failure);
		// An unclosed entry is malformed XML, so the failure code becomes 1.
		parse(HEAD + "<entry>");
		assertEquals(1, failure);
	}
}
