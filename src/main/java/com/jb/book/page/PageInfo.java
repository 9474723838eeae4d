/*
 * Pairs a page number with its text; start and end offsets default to 0.
 */
package com.jb.book.page;

public final class PageInfo {

  public String text;

  public int pageIndex, startOffset, endOffset;

  public PageInfo(int pageNumber, String text) {
    this.pageIndex = pageNumber;
    this.text = text;    
  }
}
