package com.melnodex.child.story;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallavia.base.storage.helper.DatabaseManager;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.flow.FlowManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.util.imageloader.UniversalImageDisplayer;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.SplashAdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the app context, the main-thread handler and the process-wide params
 * (such as "play_from") that screens set and the play statistics read.
 */
public class App extends Application {
    private static App instance;
    private static Handler mainHandler;
    private static long mainThreadId;
    private static final Map<String, Object> globalParams = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the managers initialised below can already call getContext and
        // getMainHandler.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate runs on the main thread, so this is the main thread's id.
        mainThreadId = Thread.currentThread().getId();
        try {
            // The index must be installed before any EventBus.getDefault call, which would
            // otherwise create a default bus without it.
            EventBus.builder().addIndex(new StoryEventBusSubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException alreadyInstalled) {
            // A later Application in the same process (as under tests) keeps the first bus.
        }
        AppConfig.init(this);
        ContentManager.getInstance().init(this);
        DatabaseManager.getInstance().init(this);
        UserManager.getInstance().init(this);
        UniversalImageDisplayer.init2(this);
        SplashAdManager.registerLifecycleCallbacks();
        // The config (ad switches, VIP and update settings) is fetched from the server at start,
        // once the network state is read (the request layer refuses while it reads "not connected");
        // the splash registers the receiver that keeps it up to date.
        NetworkStateUtil.updateNetworkState(this);
        AppConfig.refresh();
        // The phone's data plan is asked for at start, so the pages that read it find it there.
        FlowManager.getInstance().check();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        // getContext and getAppContext return the same object, which is null before onCreate.
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Map<String, Object> getGlobalParams() {
        return globalParams;
    }

    public static String getStringById(int resId) {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getString(resId);
    }

    /**
     * A clicked push notification opens the app at the link it carries, as a link opened from
     * outside does; without content it just opens the app.
     */
    public void handlePushContent(String content) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent for this package, nothing is opened.
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            // Data is set only for non-empty content, so an empty push just opens the app.
            intent.setData(Uri.parse(content));
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
