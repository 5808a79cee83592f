package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.Screens;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ContentServer;

/**
 * What the tests of the ui/frg sub-folder pages share: the content server stand-in (on the port an
 * earlier test class set, as the app reads its host once), the main screen as the splash opens it,
 * and the page an activity start leads to.
 */
public final class FrgPages {
    private static ContentServer server;
    private static ActivityController<MainActivity> mainController;

    private FrgPages() {
    }

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            String set = System.getProperty("story.api.domain", "");
            int port = set.startsWith("127.0.0.1:") ? Integer.parseInt(set.substring(10)) : 0;
            try {
                server = ContentServer.start(port);
                String host = "127.0.0.1:" + server.port();
                System.setProperty("story.api.domain", host);
                System.setProperty("story.log.host", "http://" + host);
                System.setProperty("story.def.ip1", "http://" + host);
                System.setProperty("story.def.ip2", "http://" + host);
                System.setProperty("story.upload.host", host);
            } catch (BindException stillServing) {
                // an earlier test class's server still answers on that port
            }
        }
        String host = server != null ? "127.0.0.1:" + server.port() : System.getProperty("story.api.domain");
        BabyApi.setDomain(host);
        System.setProperty("story.upload.host", host);   // another test class's server may have set it and stopped
    }

    public static MainActivity startMain() {
        Screens.forgetClicks();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(new Intent(app, PlayService.class)));
        Robolectric.buildActivity(SplashWithAdActivity.class).setup();
        idle(2000);
        mainController = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        MainActivity main = mainController.get();
        idle(2000);
        return main;
    }

    /** Destroys the main screen startMain made, so its pages stop listening to later tests' events. */
    public static void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
            mainController = null;
            idle(100);
        }
    }

    /** Builds the next started activity of the given class, as Android would start it. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent next = next(cls);
        assertNotNull(cls.getSimpleName() + " not started", next);
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        idle(1000);
        return activity;
    }

    private static Intent next(Class<? extends Activity> cls) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The first fragment of the given class in the activity (or in a fragment of it), or null. */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        return page(activity.getSupportFragmentManager().getFragments(), cls);
    }

    private static <T extends Fragment> T page(java.util.List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            T found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? page(f.getChildFragmentManager().getFragments(), cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays a list out on an 800 x 2400 screen, so that its rows exist to be tapped. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 2400);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the answer (of a request on another thread) is there, at most 15 s. */
    public static <T> T waitFor(Supplier<T> answer) {
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = answer.get()) == null && System.currentTimeMillis() < end) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer in time", value);
        return value;
    }

    /** Taps the first shown text view of the activity that reads the text, as a user taps a tab's title. */
    public static void tap(Activity activity, String text) {
        assertNotNull("no " + text + " shown", tap(activity.getWindow().getDecorView(), text));
        idle(1000);
    }

    /** Taps the first shown text view under the view that reads the text and takes the tap; null when there is none. */
    public static View tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.performClick()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View tapped = tap(((ViewGroup) view).getChildAt(i), text);
            if (tapped != null) {
                return tapped;
            }
        }
        return null;
    }

    /** The texts shown under the view, in order, joined by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Phone sign-in as the login popup does it, with the code the server prints. */
    public static DuoUser signIn(String phone) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        try {
            RequestFactory.newJsonObjectRequest().executePost(BabyApi.verifyCode(phone), null, false,
                    new RequestCallbacks.EmptyCallback<JSONObject>(), error -> { }, true, true);
            Pattern code = Pattern.compile("verify code for " + phone + " is (\\d+)");
            String sent = waitFor(() -> {
                Matcher m = code.matcher(printed.toString());
                return m.find() ? m.group(1) : null;
            });
            UserManager.getInstance().loginWithPhone(phone, sent, null);
            return waitFor(() -> UserManager.getInstance().getCurrentUser());
        } finally {
            System.setOut(out);
        }
    }
}
