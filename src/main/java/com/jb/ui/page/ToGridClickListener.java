/*
 * Grid button handler that switches the bookcase only when pageType is 0, so a tap while already
 * on type 1 does nothing.
 */
package com.jb.ui.page;

import android.view.View;

import com.jb.ui.page.bookcase.Page_bookcase;

final class ToGridClickListener implements View.OnClickListener {
   private Title title;

   ToGridClickListener(Title title) {
      this.title = title;
   }

   @Override
   public final void onClick(View v) {
      if (Page_bookcase.pageType == 0) {
         Title.switchPageType(this.title);
      }

   }
}
