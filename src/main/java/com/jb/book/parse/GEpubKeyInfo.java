/*
 * Serializable holder of an EPUB's author, title, spine count, table-of-contents map and manifest
 * parser.
 */
package com.jb.book.parse;

import com.jb.book.parse.collect.MultiValueMap;

import java.io.Serializable;

public class GEpubKeyInfo implements Serializable{

	String author;//作者
	String title;//书名
	int spineCount;//spine element count
	
	MultiValueMap toc = new MultiValueMap();
	
	TextBookParser manifest =new TextBookParser();
}
