package com.melnodex.child.story.ui;

import com.melnodex.child.story.api.BabyApi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;

import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.ui.utils.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import server.ContentServer;

/**
 * What the screen tests share: one content server stand-in for the whole run (the app reads its
 * host once, into static fields, so a later test class must find the same port answering), the
 * play service bound as Android binds it, and the main screen as the splash opens it.
 */
public final class Screens {
    private static ContentServer server;
    private static ActivityController<MainActivity> mainController;

    private Screens() {
    }

    /**
     * Call in @BeforeClass, before App is created. Serves on the port an earlier test class set,
     * since the app may have read that one already.
     */
    static synchronized void startServer() throws Exception {
        if (server == null) {
            startOrReuseServer();
        }
        // Another test class may have pointed the app at its own server since.
        BabyApi.setDomain(server != null ? "127.0.0.1:" + server.port() : System.getProperty("story.api.domain"));
    }

    private static void startOrReuseServer() throws Exception {
        String set = System.getProperty("story.api.domain", "");
        int port = set.startsWith("127.0.0.1:") ? Integer.parseInt(set.substring(10))
                : Integer.getInteger("story.server.port", 0);
        try {
            server = ContentServer.start(port);
        } catch (BindException stillServing) {
            return;   // an earlier test class's server still answers on that port
        }
        String host = "127.0.0.1:" + server.port();
        System.setProperty("story.api.domain", host);
        System.setProperty("story.log.host", "http://" + host);
        System.setProperty("story.def.ip1", "http://" + host);
        System.setProperty("story.def.ip2", "http://" + host);
        System.setProperty("story.feedback.url", "http://" + host + "/logs/log.php");
        System.setProperty("story.upload.host", host);
    }

    static MainActivity startMain() {
        return startMain(null);
    }

    /**
     * Starts the app as the launcher does: the splash, which opens the main screen with the launch
     * intent's link; in a process whose main screen already ran, the splash hands the intent on
     * and the main screen is started with it.
     */
    static MainActivity startMain(Intent launch) {
        forgetClicks();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(new Intent(app, PlayService.class)));
        Robolectric.buildActivity(SplashWithAdActivity.class, launch).setup();
        idle(2000);
        Intent next = nextStarted(MainActivity.class);
        mainController = Robolectric.buildActivity(MainActivity.class, next != null ? next : launch).setup();
        MainActivity main = mainController.get();
        idle(2000);
        return main;
    }

    /**
     * The tap guards' static records of the last taps stay from the test before: ClickGuard's may
     * lie ahead of the new test's clock, which starts again from Robolectric's start, and
     * ClickDebouncer's (on the real clock) refuses a header tap that comes within 500 ms of the
     * last test's, as it refuses a request sent again within its interval (a second sign-in code
     * for one phone within 60 s). Forget them, as a new process starts without them.
     */
    public static void forgetClicks() {
        try {
            Field lastPass = ClickGuard.class.getDeclaredField("lastPass");
            lastPass.setAccessible(true);
            ((Map<?, ?>) lastPass.get(null)).clear();
            PlayTestEnv.setStatic(ClickDebouncer.class, "lastClickTimes", new Hashtable<Integer, Long>());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the main screen startMain made, as Android does when it is closed, so its pages
     * stop listening to the play events of later tests.
     */
    static void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
            mainController = null;
            idle(100);
        }
    }

    /** The next activity started of the given class (those started before it are passed over), or null. */
    static Intent nextStarted(Class<? extends Activity> cls) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Runs about a second of frames, drawing the screen each time as the display would (under
     * the test the window is never drawn, and the drawer's slide moves only when drawn).
     */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            decor.draw(canvas);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the answer (of a request on another thread) is there, at most 15 s. */
    static <T> T waitFor(Supplier<T> answer) {
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = answer.get()) == null && System.currentTimeMillis() < end) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer in time", value);
        return value;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(500);
    }

    static int parentProduct(Dialog dialog) {
        String q = ((TextView) dialog.findViewById(R.id.tv_addition)).getText().toString();  // "a x b="
        String[] ab = q.replace("=", "").split(" x ");
        return Integer.parseInt(ab[0].trim()) * Integer.parseInt(ab[1].trim());
    }

    /** Presses a key of the parent check's pad, which lists 1..9 then 0. */
    static void pressDigit(Dialog dialog, int digit) {
        RecyclerView pad = (RecyclerView) dialog.findViewById(R.id.rv);
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 800, 800);
        pad.findViewHolderForAdapterPosition((digit + 9) % 10).itemView.performClick();
        idle(100);
    }

}
