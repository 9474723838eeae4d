/*
 * Background worker that takes BookRecords from the front of CoverQueue.queue one at a time,
 * decodes each cover through ImageCache and pauses 50 ms between items. It stops when the queue is
 * empty or CoverQueue.loading is cleared, then clears loading so startLoading can start a fresh
 * worker.
 */
package com.jb.ui.cover;

import com.jb.book.parse.ImageCache;
import com.jb.data.BookRecord;

final class CoverLoaderThread extends Thread {

    private CoverQueue owner;

    public CoverLoaderThread(CoverQueue caller) {
        super("LoadCoverThread");
        owner = caller;
    }

    @Override
    public final void run() {
        while (CoverQueue.queue.size() > 0 && CoverQueue.loading) {
            // get the first cover source
            BookRecord record;
            // The size check in the loop condition takes no lock, so emptiness is checked again
            // under the CoverQueue class lock, which enqueue and clear also hold.
            synchronized (CoverQueue.class) {
                if (CoverQueue.queue.isEmpty()) {
                    break;
                }
                record = CoverQueue.queue.remove(0);
            }
            ImageCache.getInstance();
            ImageCache.decode(record.id, record.fileType, record.localPath);
            try {
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        CoverQueue.loading = false;
    }
}
