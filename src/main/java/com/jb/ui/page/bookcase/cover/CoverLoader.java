/*
 * Loads book cover bitmaps on one background thread and hands them to whichever screen is showing.
 * Callers add BookRecord entries with enqueue, which starts the thread on first use or wakes it
 * when it is idle. run then removes books oldest first and fetches each cover from CoverStore by
 * book id. It attaches the cover to the record only when the current history page is one of the
 * handled types, then notifies that screen. The single instance is both the lock for the shared
 * queue and the monitor that wait and notify use.
 */
package com.jb.ui.page.bookcase.cover;

import android.graphics.Bitmap;

import com.jb.book.parse.CoverStore;
import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.bookcase.Page_bookcase;

import java.util.ArrayList;

public final class CoverLoader extends Thread
{
    /**
     * Created lazily by getInstance and used both as the worker thread and as the monitor that
     * guards queue.
     */
    private static CoverLoader instance = null;
    /**
     * Pending BookRecord entries in arrival order; dequeue takes index 0, so covers load first in,
     * first out.
     */
    private static ArrayList queue = new ArrayList();
    /**
     * Ends the run loop when true; enqueue sets it back to false whenever it adds to an empty
     * queue.
     */
    private static boolean stopped = false;

    /**
     * Does nothing when the worker was never created, since there is then no lock to take and
     * enqueue, which creates it, has never run.
     */
    public static void clearQueue()
    {
        if (instance != null)
            synchronized (instance)
            {
                queue.clear();
            }
    }

    public static void enqueue(BookRecord book)
    {
        synchronized (getInstance())
        {
            // An empty queue means the worker is either not started or waiting, so only this
            // branch has to start or wake it; with books still queued, the running drain loop
            // reaches the new one on its own.
            if (queue.size() == 0)
            {
                queue.add(book);
                stopped = false;
                // A Thread may be started only once, so after the first start the worker is woken
                // with notify instead.
                if (!getInstance().isAlive())
                    getInstance().start();
                else
                    wakeWorker();
                return;
            }
            queue.add(book);
        }
    }

    /**
     * The size is checked under the lock, because remove(0) on an empty list throws
     * IndexOutOfBoundsException; null is returned when the queue is empty.
     */
    private static BookRecord dequeue()
    {
        synchronized (instance)
        {
            if (queue.size() == 0)
                return null;
            return (BookRecord)queue.remove(0);
        }
    }

    private static CoverLoader getInstance()
    {
        if (instance == null)
            instance = new CoverLoader();
        return instance;
    }

    /**
     * Unlike clearQueue, this creates the worker instance first if needed, then clears under its
     * lock.
     */
    public static void resetQueue()
    {
        synchronized (getInstance())
        {
            queue.clear();
        }
    }

    /**
     * Wakes the worker from its wait in run; notify must be called while holding the instance's
     * monitor, which is why it sits inside the synchronized block.
     */
    public static void wakeWorker()
    {
        synchronized (getInstance())
        {
            getInstance().notify();
            return;
        }
    }

    @Override
    public final void run()
    {
        while (!stopped)
        {
            while(queue.size() > 0)
            {
                // Can return null if the queue was cleared after the size check, hence the null
                // test below.
                BookRecord book = dequeue();
                if (book != null)
                {
                    CoverStore.getInstance();
                    Bitmap bitmap = CoverStore.getCover(book.id);
                    // The cover is attached only if the store returned one and a history page is
                    // current; otherwise the book is skipped and its cover field is left as it
                    // was.
                    if (bitmap != null && HistoryManager.getInstance().current() != null)
                        switch (HistoryManager.getInstance().current().getType())
                        {
                            // For history type 2, Page_bookcase page type 0 posts message 8 to the
                            // main screen and type 1 refreshes the book list directly; any other
                            // page type leaves the cover unset.
                            case 2:
                                switch (Page_bookcase.pageType)
                                {
                                    case 0:
                                        book.cover = bitmap;
                                        GOBook.mainScreen.sendMessageId(8);
                                        break;
                                    case 1:
                                        book.cover = bitmap;
                                        Page_bookcase.refreshBookList();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Type 7 also resets pageIndex to -1 before posting message 41.
                            case 7:
                                book.cover = bitmap;
                                book.pageIndex = -1;
                                GOBook.mainScreen.sendMessageId(41);
                                break;
                            default:
                                break;
                        }
                }
                try
                {
                    // Pauses 10 ms between books.
                    sleep(10L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Books can arrive between the drain loop and this point, so the loop goes round again
            // instead of waiting.
            // queue drained: sleep until wakeWorker() is called
            synchronized (this)
            {
                if (queue.size() > 0)
                    continue;
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public CoverLoader()
    {
        super("OverloadCover");
    }
}
