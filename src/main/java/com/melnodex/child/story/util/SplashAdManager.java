/*
 * Decides when to show a splash ad after the app returns from the background, and applies the
 * night-mode mask to certain activities when they are created. A lifecycle callback records each
 * stop time and whether the app was still in the foreground. On the next start of a chosen
 * activity, it checks the ad switches and compares the elapsed time against the session time. If
 * all pass, it sets a pending flag and launches the splash activity, and consumeSplashPending
 * hands that flag out once. The three static fields carry state between these callbacks, and none
 * of this runs until registerLifecycleCallbacks has been called.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.game.BaseActivity;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.activity.BuyActivity;
import com.melnodex.child.story.ui.activity.game.CocosGameActivity;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.game.GameServerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.SplashMultiAdActivity;
import com.melnodex.child.story.ui.activity.buy.BaseBuyActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.util.AdTimeManager;
import com.melnodex.child.story.ui.util.NightModeUtils;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.util.Prefs;

public class SplashAdManager {

    private static final String TAG = "k";

    /**
     * 5 * 60 * 1000 = 300000 ms, used when the configured session time is 0.
     */
    public static final long DEFAULT_TIME = 5 * 60 * 1000; //默认5分钟生效


    private static boolean splashPending = false; // 待展示闪屏
    /**
     * Starts true, so the first start after registering is ignored; only a stop that happens while
     * the app is not in the foreground clears it.
     */
    private static boolean skipNextStart = true; // 下次启动时跳过闪屏检查
    private static long lastStopTime = 0; // 上次退出时间


    /**
     * All six checks must pass, and && stops at the first false, so the pos-id list is built first
     * and AdTimeManager is asked last; the preference's default is false, so it must have been
     * stored as true.
     */
    public static boolean shouldShowSplash() {
        final int adSplashCount = AppConfig.SPLASH_AD_CONF.getCount();

        return hasSplashPosIds()
                && Prefs.getBoolean("key_pricavy", false)
                && AppConfig.AD_ENABLE
                && adSplashCount > 0
                && AppConfig.SPLASH_AD_CONF.isEnable()
                && AdTimeManager.shouldShowSplashAd();
    }

    /**
     * 是否有开屏广告的posId
     */
    private static boolean hasSplashPosIds() {
        final List<PosIdBean> ids = getSplashPosIds();
        return !CollectionUtil.isEmpty(ids);
    }

    private static long getSessionTime() {
        Logger.d("TAG", "sessiontime 是： " + AppConfig.SESSION_TIME);
        return AppConfig.SESSION_TIME != 0 ? AppConfig.SESSION_TIME : DEFAULT_TIME; //如果config 配置的时间 是0，那么就用默认的5分钟。
    }

    /**
     * 开屏广告posId信息
     */
    public static java.util.List<PosIdBean> getSplashPosIds() {
        // The legacy single entry is always added first, and the loop below removes it if its
        // source type is NULL, so the result may be empty.
        java.util.List<PosIdBean> ret = new ArrayList<>();
        // 旧的获取方式，添加到列表中
        PosIdBean id = new PosIdBean();
        id.setPosid(AppConfig.SPLASH_AD_CONF.getPosId());
        id.setSrctype(AppConfig.SPLASH_AD_CONF.getSrcType());
        ret.add(id);


        // 新列表
        List<PosIdBean> tmp = AppConfig.SPLASH_AD_CONF.getPosIdList();
        if (!CollectionUtil.isEmpty(tmp)) {
            ret.addAll(tmp);
        }

        // After remove(i), the next item shifts into slot i, so i-- makes the loop check that slot
        // again; with [A, B] and A removed, B moves to 0 and is still checked.
        for (int i = 0; i < ret.size(); i++) {
            // When hasScoreOrUser is true, every entry whose vipshow is 0 is dropped.
            boolean vipNeedHide = UserManager.getInstance().hasScoreOrUser() && ret.get(i).getVipshow() == 0;
            AdSrcType type = ret.get(i).getSrcType();
            boolean needRemove = type == AdSrcType.NULL ||
                    vipNeedHide;
            if (needRemove) {
                ret.remove(i);
                i--;
            }
        }
        return ret;
    }


    /**
     * 开屏广告的生命周期回调
     */
    public static void registerLifecycleCallbacks() {

        App.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only these activity types get the night-mode mask at creation, whatever the
                // splash state is.
                if (activity instanceof BaseActivity || activity instanceof BaseBuyActivity
                        || activity instanceof BaseMgtActivity || activity instanceof BuyActivity
                        || activity instanceof CocosGameActivity || activity instanceof GameServerActivity
                        || activity instanceof SplashMultiAdActivity || activity instanceof UserHomeActivity
                        || activity instanceof UserInfoEditActivity) {
                    NightModeUtils.showNightModeMask(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A start that follows a stop taken while the app was still in the foreground
                // returns here.
                if (skipNextStart) {
                    return;
                }

                // The flag is set back before any further check, so one return from the background
                // gets at most one splash check, even if the first activity started is not a
                // splash target.
                skipNextStart = true;

                if (!isSplashActivity(activity)) {
                    return;
                }

                if (!shouldShowSplash()) {
                    return;
                }

                final long now = System.currentTimeMillis();
                // With the 300000 ms default, a gap of 200000 ms shows nothing, while 400000 ms
                // sets the pending flag and starts the splash.
                if (now - lastStopTime > getSessionTime()) {
                    splashPending = true;
                    SplashMultiAdActivity.startSplash(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stop fires for every activity, so lastStopTime always holds the latest stop and
                // the gap is measured from there.
                skipNextStart = isAppInForeground();
                lastStopTime = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isAppInForeground() {
        // 获取正在运行的应用列表
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processesInfos = activityManager.getRunningAppProcesses();
        // A null or empty process list counts as foreground, which keeps skipNextStart true and so
        // skips the next splash check.
        if (processesInfos == null || processesInfos.size() == 0) {
            return true;
        }
        Logger.d("TAG", "isRunningForeground=============");
        for (ActivityManager.RunningAppProcessInfo appProcess : processesInfos) {
            Logger.d("TAG", "进程名称是：" + appProcess.processName + " importance: " + appProcess.importance);
            Logger.d("TAG", "当前进程名称是：" + App.getContext().getApplicationInfo().processName + " importance: ");
            // Matches on a prefix of the app's process name, so any process whose name starts with
            // it also counts as the app being in front.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(appProcess.processName)
                    && appProcess.processName.startsWith(App.getContext().getApplicationInfo().processName)) {
                Logger.d(TAG, "isRunningForeGround");
                return true;
            }
        }
        Logger.d(TAG, "isRunningBackGround");
        return false;
    }


    /**
     * Only starts of these activity types can trigger the splash.
     */
    private static boolean isSplashActivity(Activity activity) {
        return activity instanceof MainActivity ||
                activity instanceof PlayActivity ||
                activity instanceof ContainerActivity ||
                activity instanceof CocosLoadingActivity ||
                activity instanceof GameServerActivity ||
                activity instanceof BaseMgtActivity;

    }

    /**
     * 消费splash事件，返回true时需要展示开屏闪屏
     */
    public static boolean consumeSplashPending() {
        // Reading and clearing together let only one caller see true; later calls return false
        // until the next trigger.
        boolean ret = splashPending;
        splashPending = false;
        return ret;
    }

}
