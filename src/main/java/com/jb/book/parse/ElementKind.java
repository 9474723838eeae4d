package com.jb.book.parse;

/**
 * Book type of text mark
 * 
 */
public enum ElementKind {
	// Paragraph is mark
	EPS_PARAGRAPH,

	// Title is mark
	EPS_HEAD,

	// Image mark
	EPS_IMG,

	// HTML link
	EPS_LINK,

	// Another mark
	EPS_NULL
}
