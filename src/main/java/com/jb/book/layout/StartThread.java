package com.jb.book.layout;

import com.jb.book.parse.TextBookParser2;
import com.jb.book.parse.text.KeywordSearcher;

/**
 * Loads a book off the caller's thread. No position field of ReaderControl changes until loadState
 * succeeds and the thread is not cancelled. onDone is called on every exit.
 */
final class StartThread extends Thread {

    private ReaderControl controller;
    private ReaderController target = null;
    public boolean cancelled = false;

    public StartThread(ReaderControl control, ReaderController state) {
        super("GStartThread");
        controller = control;
        target = state;
    }

    @Override
    public final void run() {
        // reload bookmarks if they belong to another book
        if ((controller.bookmarks == null) || (controller.bookmarks.index != controller.bookId)) {
            // This check compares against the previous book id (bookId), which is not yet committed.
            controller.bookmarks = controller.callback.getChapter(target.bookId);
        }
        // reload notes if they belong to another book
        if ((controller.highlights == null) || (controller.highlights.id != target.bookId)) {
            controller.highlights = controller.callback.getParaStyle(target.bookId);
        }
        // Releases the current pages before the new load, even if that load then fails.
        controller.manager.reset();
        System.gc();
        boolean ok = ReaderControl.loadState(target);
        if (!ok || cancelled) {
            // The current pages were released above, so the old book no longer counts as loaded.
            controller.loaded = false;
            controller.notifyDone();
            return;
        }
        //commit to newly loaded state:
        controller.loaded = true;

        controller.bookId = target.bookId;
        controller.key = target.key;
        controller.fileType = target.fileType;
        controller.progress = target.progress;
        controller.markIndex = target.markIndex;
        controller.itemIndex = target.itemIndex;
        controller.lineIndex = target.lineIndex;
        controller.manager = target.manager;

        // Rechecked after the book id (bookId) is committed, since the first check compared against the previous
        // book.
        if ((controller.bookmarks == null) || (controller.bookmarks.index != controller.bookId)) {
            controller.bookmarks = controller.callback.getChapter(controller.bookId);
        }

        controller.notifyCacheReady();
        // start loading the following pages
        controller.handler.sendEmptyMessage(1);
        // Text books (file type 2) still being parsed continue in the background from the parser's read
        // offset.
        if (2 == target.fileType) {
            TextBookParser2 parser = (TextBookParser2) controller.manager.parser;
            if (!parser.isFinished()) {
                if (controller.pageLoader == null) {
                    controller.pageLoader = new KeywordSearcher(controller.callback.getContext(), parser);
                }
                controller.pageLoader.search(controller.key, parser.getEncoding(), parser.getReadOffset(), controller.bookId, parser);
            }
        }
        controller.notifyDone();
    }
}
