/*
 * Static list of BookRecords waiting for cover decoding, plus a loading flag shared with
 * CoverLoaderThread. Callers enqueue records and then call startLoading on the singleton, which
 * starts a worker only while the flag is false. stopLoading clears the flag so the worker quits
 * after its current item.
 */
package com.jb.ui.cover;

import com.jb.data.BookRecord;

import java.util.ArrayList;

/**
 * cover loading queue.
 */
public final class CoverQueue {
    private static CoverQueue instance = null;
    /**
     * the cover source list
     */
    public static ArrayList<BookRecord> queue = new ArrayList<BookRecord>();
    public static boolean loading = false;

    private CoverQueue() {
    }

    public static CoverQueue getInstance() {
        if (instance == null) {
            instance = new CoverQueue();
        }
        return instance;
    }

    public static synchronized void enqueue(BookRecord record) {
        boolean exist = false;
        // Duplicates are detected by id alone, so a second record with an already queued id is
        // dropped even if its file paths differ.
        for (int i = 0; exist == false && i < queue.size(); i++) {
            exist = (queue.get(i).id == record.id);
        }
        if (!exist) {
            queue.add(record);
        }
    }

    public final void startLoading() {
        if (!loading) {
            CoverQueue.loading = true;
            new CoverLoaderThread(this).start();
        }
    }

    public static synchronized void clear() {
        queue.clear();
    }

    public static void stopLoading() {
        loading = false;
    }
}
