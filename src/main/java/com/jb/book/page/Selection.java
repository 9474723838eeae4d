/*
 * Pairs a Mark with an index; both fields are package-private.
 */
package com.jb.book.page;

import com.jb.book.layout.Mark;

public final class Selection {

	Mark item = null;

  int index;

  public Selection(Mark item, int index) {        
    this.item = item;
    this.index = index;
  }
}
