/*
 * Plain mutable holder for one page's display data: text labels, a cover bitmap, packed color
 * values, counters and a dirty flag. The constructor sets only the page number; the rest keep
 * their defaults.
 */
package com.jb.book.page;

import android.graphics.Bitmap;

import com.jb.download.DownloadTask;

public final class PageState {

  public int pageNumber;

  public boolean dirty = false;

  public DownloadTask theme;

  public String title = "", author = "", footer = null;

  public Bitmap cover = null;

  public int backColor = -11647420, textColor = -11647420,
      shadowColor = -925770272, lineColor = -3549222, overlayColor = -1776016345;
  
  public int charCount, wordCount, lineCount, flags = 0;

  public PageState(int pageNumber) {
	this.pageNumber = pageNumber;
  }
  
}
