package com.jb.test;

import com.jb.book.config.Settings2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/java/standin) on a free loopback port over a copy of its data
 * (stubs/data) and points the app's server settings at it, so no test reaches a fixed address.
 */
public final class StandInEnv {

    private StandInEnv() {
    }

    public static StandInServer start(File folder) throws IOException {
        // The data is read from stubs/data under the basedir property, or under the parent of the
        // working directory when basedir is unset.
        Path from = new File(System.getProperty("basedir", ".."), "stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing and resolving keeps the tree's shape; for example,
                // stubs/data/a/b.json lands at folder/a/b.json. Files.walk lists a directory
                // before its contents, so each parent exists before a copy into it.
                Path to = folder.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // Port 0 lets the server take a free port, which is then read back through getAddress().
        StandInServer server = StandInServer.start(folder, 0);
        Settings2.updateServer = server.getAddress();
        Settings2.storeServer = server.getAddress();
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds; the answers arrive from worker threads. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // This allows up to 500 rounds of 20 ms, about 10 s. Each round advances the looper clock
        // and also gives the worker threads real time.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
        // A last idle runs what the final answer posted, without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
