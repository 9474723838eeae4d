/*
 * Enters the bookcase's manage mode from the title's editButton. It closes the main menu if it is
 * open, hides search and edit, shows uneditButton and calls enterManageMode.
 */
package com.jb.ui.page;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.ui.menu.MainMenuView;

final class EditClickListener implements View.OnClickListener {
   private Title title;

   EditClickListener(Title title) {
      this.title = title;
   }

   @Override
   public final void onClick(View v) {
      if (MainMenuView.getInstance(GOBook.instance).isShowing()) {
         MainMenuView.getInstance(GOBook.instance).hide();
      }

      // 8 is View.GONE and 0 is View.VISIBLE.
      this.title.searchButton.setVisibility(8);
      this.title.editButton.setVisibility(8);
      this.title.uneditButton.setVisibility(0);
      GOBook.mainScreen.bookcasePage.styleGroup.bookManager.enterManageMode();
   }
}
