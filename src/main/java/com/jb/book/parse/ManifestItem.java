/*
 * Holds the id, href and media type of one manifest item exactly as given.
 */
package com.jb.book.parse;

/**
 * One item of an EPUB package manifest.
 */
final class ManifestItem {
	String id;
	String href;
	String mediaType;

	ManifestItem(String id, String href, String mediaType) {
		this.id = id;
		this.href = href;
		this.mediaType = mediaType;
	}
}
