/*
 * Runs KeywordSearcher over UTF-8 temp files and records every SearchListener callback as a
 * string, in order. The tests check each heading match with its offset and text. They also check
 * that a new search stops a running one, with each callback tagged by its own search index.
 * Callbacks arrive on the searcher's thread, so events is a CopyOnWriteArrayList and the tests
 * poll it.
 */
package com.jb.book.parse.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeywordSearcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The two latches let a test park the searcher inside its first onMatch until the test
     * releases it.
     */
    private final CountDownLatch firstMatch = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the test thread sets it and the searcher's thread reads it.
     */
    private volatile boolean holdFirstMatch;

    /** Records every callback; with holdFirstMatch the first match waits for release. */
    private final SearchListener listener = new SearchListener() {
        public void onCompleted(int index) {
            events.add("completed " + index);
        }

        public void onStopped(int index, long lastOffset) {
            events.add("stopped " + index);
        }

        public void onMatch(String lineText, long offset, int index) {
            events.add("match " + index + " " + offset + " " + lineText);
            // Only the first match blocks; if release never comes, it gives up after 5 seconds and
            // goes on.
            if (holdFirstMatch && firstMatch.getCount() > 0) {
                firstMatch.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }
    };

    private final KeywordSearcher searcher = new KeywordSearcher(RuntimeEnvironment.getApplication(), listener);

    private String write(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    private void awaitEvent(String event) throws Exception {
        // Polls up to 500 times 10 ms; the failure message lists every event seen.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void headingAcrossReadBlocksKeepsItsText() throws Exception {
        // the heading starts 4 characters before the end of the first 2048-character block
        searcher.search(write("x".repeat(2043) + "\n第十二章 归来\n"), "UTF-8", 0, 1, listener);
        awaitEvent("completed 1");
        assertEquals(Arrays.asList("match 1 2044 第十二章 归来\n", "completed 1"), events);
    }

    @Test
    public void cancelledSearchReportsItsOwnIndex() throws Exception {
        holdFirstMatch = true;
        // A hundred headings keep search 1 running while it is held at its first match.
        searcher.search(write("第一章 甲\n\n".repeat(100)), "UTF-8", 0, 1, listener);
        assertTrue(firstMatch.await(5, TimeUnit.SECONDS));
        // Search 2 starts while search 1 is parked; once released, search 1 reports stopped and
        // makes no further matches.
        searcher.search(write("第一章 乙\n"), "UTF-8", 0, 2, listener);
        release.countDown();
        awaitEvent("completed 2");
        assertEquals(Arrays.asList("match 1 0 第一章 甲\n", "stopped 1", "match 2 0 第一章 乙\n", "completed 2"), events);
    }
}
