/*
 * Receives ThemeDownloadTask events for one theme and shows them in the grid through the settings
 * page handler, whose what 0 message refreshes the adapter on the handler's thread.
 */
package com.jb.ui.menu.themeSet;

import com.jb.book.page.PageState;
import com.jb.download.DownloadListener;

import java.io.File;

final class ThemeDownloadCallback implements DownloadListener {
    private ThemeDownloadTask downloader;
    private final PageState theme;

    ThemeDownloadCallback(ThemeDownloadTask themeDownloadTask, PageState pageState) {
        this.downloader = themeDownloadTask;
        this.theme = pageState;
    }

    @Override
    public final void onStopped(int i) {
    }

    @Override
    public final void onProgress(int i) {
        // Stores bytes received in lineCount, which the adapter hands to the progress view.
        this.theme.lineCount = i;
        this.downloader._gridView_.settingsPage.handler.sendEmptyMessage(0);
    }

    @Override
    public final void onFinished(String str, String str2) {
        // The transfer writes to title plus .td; renaming to title publishes the finished file,
        // while unrenamed .td files are deleted by ThemeManager at startup.
        new File(new StringBuilder(String.valueOf(this.theme.title)).append(".td").toString()).renameTo(new File(this.theme.title));
        // Re-reads the archive so the list entry with this id is replaced in place.
        ThemeManager.getInstance().updateTheme(this.theme, this.downloader._gridView_.dayMode);
        this.downloader._gridView_.settingsPage.handler.sendEmptyMessage(0);
    }
}
