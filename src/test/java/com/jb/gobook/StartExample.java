package com.jb.gobook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jb.test.StandInEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start example (not part of the default test run): starts GOBook as the launcher does, or,
 * with -Dstart.file=PATH, as a file manager opening that book, lets the main looper run and writes
 * a screenshot of the window to target/start.png. The app's servers are the stand-in of stubs/.
 *
 *     mvn -B test -Dtest=StartExample [-Dstart.file=/path/to/book.txt]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // the app's data folder, which a device creates at install (the working directory is target/)
        new File("data/data/com.jb.gobook").mkdirs();
        // and its external storage (covers, book caches), kept from one start to the next as on a device
        ShadowEnvironment.setExternalStorageDirectory(new File("sdcard").getAbsoluteFile().toPath());
        // the stand-in for the app's servers, and the app's server settings pointed at it
        StandInServer server = StandInEnv.start(Files.createTempDirectory("standin").toFile());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty default means the property was not given, so the intent stays ACTION_MAIN, as
        // from the launcher.
        String path = System.getProperty("start.file", "");
        if (path.length() > 0) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                // A relative path is taken against the parent of user.dir rather than user.dir
                // itself; for example, start.file=books/a.txt names books/a.txt in that parent
                // folder.
                file = new File(new File(System.getProperty("user.dir")).getParentFile(), path);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        }
        GOBook app = Robolectric.buildActivity(GOBook.class, intent).setup().get();
        View window = app.getWindow().getDecorView();
        Bitmap shot = null;
        // the window is drawn twice: what a draw asks for in the background (the shelf's covers)
        // shows in the second
        for (int pass = 0; pass < 2; pass++) {
            // Each pass advances the looper clock by 20 ms a hundred times, about 2 s of app time.
            // It sleeps as long in real time, so background threads can finish and post their
            // results.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            // The bitmap takes the decor view's laid-out size, and each pass makes a new one, so
            // only the second drawing is written.
            shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
        }
        File out = new File("start.png").getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out);
        server.stop();
    }
}
