/*
 * Resets the process-wide state the tests share. It closes and drops the reader and database
 * singletons through reflection, then clears the image cache and the cover worker's queue. It also
 * points the server settings at a closed port and rebuilds the app's data folder empty. delete
 * removes a file tree depth-first.
 */
package com.jb.test;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.ImageCache;
import com.jb.data.BookDatabase;
import com.jb.ui.page.bookcase.cover.CoverLoader;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test set-up shared by the tests. The app opens its database at the relative path
 * data/data/com.jb.gobook/gobook.db; tests run in the build folder, so each test starts here
 * from an empty folder.
 */
public final class TestEnv {

    public static final File DATA_DIR = new File("data/data/com.jb.gobook");

    private TestEnv() {
    }

    /**
     * Deletes what an earlier test left in the app's data folder and makes the folder again, as after
     * installing. Book ids start over with a new database, so what is kept by book id goes too: the
     * open book, the cached parsers and the database object (the next getInstance() makes the tables).
     */
    public static File resetData() {
        try {
            // a book left open by an earlier test is closed (into its database, when that was opened)
            // and the reader dropped with its notes, as when the process ends
            Field reader = ReaderControl.class.getDeclaredField("instance");
            reader.setAccessible(true);
            Field db = BookDatabase.class.getDeclaredField("instance");
            db.setAccessible(true);
            // closeBook writes into the database, so it runs only while a database instance
            // exists; with none, the reader is dropped without saving.
            if (reader.get(null) != null) {
                if (db.get(null) != null) {
                    ReaderControl.getInstance().closeBook();
                }
                reader.set(null, null);
            }
            // The database field is cleared after the close, so that the next getInstance() builds
            // a new database over the new, empty folder.
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ImageCache.getInstance().clear();
        // the shelf's cover worker lives on from test to test: its queue is dropped and it is let
        // go idle, so that it posts nothing to the next test's screen
        CoverLoader.clearQueue();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // For each cover worker, this waits up to 200 × 10 ms, about 2 s, for the thread to
            // park in WAITING. Any other thread leaves the loop at once.
            for (int i = 0; t instanceof CoverLoader && t.getState() != Thread.State.WAITING && i < 200; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // no test reaches the fixed server addresses: a closed loopback port unless StandInEnv starts the stand-in
        Settings2.updateServer = Settings2.storeServer = "127.0.0.1:1";
        delete(DATA_DIR);
        DATA_DIR.mkdirs();
        return DATA_DIR;
    }

    /**
     * Children are deleted before their folder, because a non-empty folder cannot be removed. A
     * plain or missing file gives null children, and a failed delete is ignored.
     */
    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
