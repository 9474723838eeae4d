/*
 * List button handler that switches the bookcase only when pageType is 1, so a tap while already
 * on type 0 does nothing.
 */
package com.jb.ui.page;

import android.view.View;

import com.jb.ui.page.bookcase.Page_bookcase;

final class ToListClickListener implements View.OnClickListener {
   private Title title;

   ToListClickListener(Title title) {
      this.title = title;
   }

   @Override
   public final void onClick(View v) {
      if (Page_bookcase.pageType == 1) {
         Title.switchPageType(this.title);
      }

   }
}
