/*
 * Leaves manage mode from the title's uneditButton. It closes the main menu if it is open, keeps
 * search hidden, swaps uneditButton back to editButton and calls exitManageMode.
 */
package com.jb.ui.page;

import android.view.View;

import com.jb.gobook.GOBook;
import com.jb.ui.menu.MainMenuView;

final class UneditClickListener implements View.OnClickListener {
   private Title title;

   UneditClickListener(Title title) {
      this.title = title;
   }

   @Override
   public final void onClick(View v) {
      if (MainMenuView.getInstance(GOBook.instance).isShowing()) {
         MainMenuView.getInstance(GOBook.instance).hide();
      }

      // 8 is View.GONE and 0 is View.VISIBLE.
      this.title.searchButton.setVisibility(8);
      this.title.uneditButton.setVisibility(8);
      this.title.editButton.setVisibility(0);
      GOBook.mainScreen.bookcasePage.styleGroup.bookManager.exitManageMode();
   }
}
