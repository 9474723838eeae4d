/*
 * Starts one theme download for a grid item. It marks the item's PageState as dirty, builds a
 * DownloadRequest into ThemeGridView.themeDir, stores the DownloadTask on the state and hands a
 * ThemeDownloadCallback to it. ThemeItemClickListener reads that dirty flag to offer cancel
 * instead of download.
 */
package com.jb.ui.menu.themeSet;

import com.jb.book.page.PageState;
import com.jb.download.DownloadRequest;
import com.jb.download.DownloadTask;
import com.jb.gobook.GOBook;

import java.io.File;

final class ThemeDownloadTask implements Runnable {
   final ThemeGridView _gridView_;
   private final PageState book;
   private final File file;

   ThemeDownloadTask(ThemeGridView gridView, PageState book, File file) {
      _gridView_ = gridView;
      this.book = book;
      this.file = file;
   }

   @Override
   public final void run() {
      try {
         this.book.dirty = true;
         DownloadRequest request = new DownloadRequest(this.book.author, this.file, (String)null, ThemeGridView.themeDir, 0, 1);
         GOBook.getInstance();
         DownloadTask task = new DownloadTask(request);
         this.book.theme = task;
         // title becomes the local target path. For example, file "themes" and task file name
         // "a.zip" give "themes/a.zip" where the separator is '/'.
         this.book.title = this.file + File.separator + task.getFileName();
         ThemeDownloadCallback callback = new ThemeDownloadCallback(this, this.book);
         task.download(callback);
      } catch (Exception e) {
         e.printStackTrace();
         // Clearing dirty on failure lets ThemeItemClickListener offer the item for download
         // again.
         this.book.dirty = false;
      }

   }
}
