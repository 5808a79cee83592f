/*
 * Keeps the SDK's process-wide static state. init stores the application context, game id and key.
 * The two plugin handles stay null until loadPlugins fills both from m, and isPluginsLoaded is
 * true only once both are non-null. Preparation goes through one shared d instance: preparePlugins
 * gives it the listener and then starts it, while retry and cancel act on that same instance.
 */
package com.cocos.play;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cocos.play.callback.OnPreparePluginsListener;
import com.cocos.play.magic.d;
import com.cocos.play.magic.k;
import com.cocos.play.magic.m;
import com.cocos.play.magic.o;
import com.cocos.play.plugin.IChannelServicePlugin;
import com.cocos.play.plugin.ICocosGameEnginePlugin;

import java.io.File;
import java.util.ArrayList;

/**
 * CocosPlay SDK 的入口：初始化 SDK，准备并加载游戏引擎和渠道服务插件。
 */
public final class CocosPlay {

    public static Context appContext;
    public static String gameId;
    static String gameKey;
    private static final String logTag = "CocosPlay";
    private static final String SDK_VERSION = "2.2.6.2";
    private static final int SDK_VERSION_CODE = 2262;

    private static final d pluginPreparer = new d();
    private static ICocosGameEnginePlugin gameEnginePlugin;
    private static IChannelServicePlugin channelServicePlugin;

    private CocosPlay(){}

    /**
     * 初始化 CocosPlay SDK，保存 application context 和传入的游戏参数。
     *
     * @param context  Android context，内部只保存其 application context。
     * @param gameId 游戏 Id。
     * @param gameKey 游戏 Key。
     */
    public static void init(Context context, String gameId, String gameKey) {
        // k.a gets the caller's context as passed, before the application context below is stored.
        k.a(context);
        // Only the application context is kept, so the static field never holds a short-lived
        // caller such as an Activity for the life of the process.
        CocosPlay.appContext = context.getApplicationContext();
        CocosPlay.gameId = gameId;
        CocosPlay.gameKey = gameKey;

        Log.i(logTag, "Version: " + SDK_VERSION + " VersionCode: " + SDK_VERSION_CODE);
    }

    /**
     * 设置回调并开始准备游戏引擎和渠道服务插件。
     *
     * @param listener 准备插件的回调。
     */
    public static void preparePlugins(OnPreparePluginsListener listener) {
        // The listener is handed over first and b runs second; retryPreparePlugins calls b alone,
        // reusing the listener stored here.
        pluginPreparer.a(listener);
        pluginPreparer.b();
    }

    /**
     * @return 是否游戏引擎和渠道服务都已加载。
     */
    public static boolean isPluginsLoaded() {
        return gameEnginePlugin != null && channelServicePlugin != null;
    }

    public static void loadPlugins() {
        // Both handles are replaced on every call, so calling it again reads them from m afresh.
        gameEnginePlugin = m.a();
        channelServicePlugin = m.b();
    }

    public static void retryPreparePlugins() {
        pluginPreparer.b();
    }

    public static void cancelPreparePlugins() {
        pluginPreparer.c();
    }

    /**
     * 返回 CocosPlay 平台游戏引擎的句柄。
     * @return 游戏引擎句柄。 在 {@link #loadPlugins()} 之前为 null。
     */
    public static ICocosGameEnginePlugin getGameEnginePlugin() {
        return gameEnginePlugin;
    }

    /**
     * 返回 CocosPlay 平台渠道服务的句柄。
     * @return 渠道服务句柄。 在 {@link #loadPlugins()} 之前为 null。
     */
    public static IChannelServicePlugin getChannelServicePlugin() {
        return channelServicePlugin;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static int getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * 把 sd 卡下 cocosplay_real_sdk 目录中的文件复制到真实 sdk 的目标目录。
     */
    @SuppressWarnings("unused")
    public static void copyLocalRealSDKToData() {
        // The source is a fixed folder under external storage; if it is missing, nothing is copied
        // and an error is logged.
        File sdcardRealSDKDir = new File(Environment.getExternalStorageDirectory() + "/cocosplay_real_sdk/");
        String targetRealSDKDir = k.b();

        // These two o.a calls run whether or not the source folder exists.
        o.a(k.e(), (ArrayList) null);
        o.a(targetRealSDKDir, (ArrayList) null);

        if (sdcardRealSDKDir.exists()) {
            Log.d(logTag, "Copying sdcard cocosplay_real_sdk to " + targetRealSDKDir);
            File[] realSDKFiles = sdcardRealSDKDir.listFiles();
            // listFiles returns null when the folder cannot be listed, which leaves nothing to
            // copy.
            if (realSDKFiles != null) {
                for (File realSDKFile : realSDKFiles) {
                    // Only top-level regular files are copied; subfolders and their contents are
                    // skipped.
                    if (realSDKFile.isFile()) {
                        o.c(realSDKFile.getAbsolutePath(), targetRealSDKDir + realSDKFile.getName());
                    }
                }
            }
        }
        else {
            Log.e(logTag, "Local sdcard cocosplay_real_sdk doesn't exist!");
        }
    }
}
