/*
 * Runs the app's cold start under Robolectric with native graphics and checks that it reaches a
 * filled-in main screen. The local server is started once for the class, before Robolectric
 * creates the app, and stopped after the last test. The test checks the application class and
 * registers the play service's binder. It then builds the splash and advances the main looper, and
 * builds the main screen from the intent the splash started. It polls until the first tab's list
 * text appears, then saves a picture and a text dump of the screen before asserting on the texts.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.ContentServer;

/**
 * The start, as Android runs it: App, the manifest's launcher (the splash), then the main screen,
 * against the content server stand-in. Writes the main screen to target/start-screen.png and its
 * texts to target/start-texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Shared by every test of the class; set in startServer and read by stopServer.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void splashOpensTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Done before the splash is built, so a bindService call made while the screens are
        // created already finds a binder for this component.
        bindLikeAndroid(PlayService.class);
        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        // Moves the paused main looper's clock forward two seconds, running every message due in
        // that time; the splash is expected to have started the main screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Null if the splash started nothing; the next line would then fail with a
        // NullPointerException instead of an assertion message.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the main screen gets the extras the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // The first tab's list comes from the server on a worker thread: let its answer reach the main looper.
        for (long end = System.currentTimeMillis() + 10000; texts.indexOf("小星星动画") < 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // Cleared so each pass holds only the current view tree's texts, not copies from
            // earlier passes.
            texts.setLength(0);
            collectTexts(root, texts);
        }
        // Written before the assertions, so the picture and the text dump exist even when the test
        // fails.
        writeScreen(root, texts.toString());
        assertTrue(texts.toString(), texts.indexOf("宝宝听") >= 0);
        // 小星星动画: a video of category 29 (the first tab, 儿歌视频) in stubs/server/content.json
        assertTrue(texts.toString(), texts.indexOf("小星星动画") >= 0);
    }

    /** Robolectric hands bindService no binder of its own: give it the service's, as Android does. */
    private static void bindLikeAndroid(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and runs its onCreate before onBind is asked for the binder.
        Service service = Robolectric.setupService(cls);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
                service.onBind(new Intent(app, cls)));
    }

    /**
     * Depth-first in child order, one line per non-empty TextView (Button and other TextView
     * subclasses included); a view that is not VISIBLE is skipped together with all of its
     * children.
     */
    private static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void writeScreen(View root, String texts) throws Exception {
        // Bitmap.createBitmap throws on a width or height of zero, which a view that was never
        // laid out reports; the floor of 1 still gives a one-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File("target/start-texts.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
    }
}
