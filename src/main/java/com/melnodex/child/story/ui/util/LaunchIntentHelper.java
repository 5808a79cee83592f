/*
 * Acts on the launch intent's "splashStartInfo" extra, a StartAdConfig, by opening the screen its
 * opeType names. That can be a fragment for the bean, a player, a study item, a web page or one of
 * the buy pages. Each case checks the bean it needs and does nothing when the check fails, and
 * every jump is tagged with the splash source and root id 0 defined here. An intent without the
 * extra is ignored.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.activity.buy.BuyDuoActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.activity.play.PlayLauncher;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.SearchFrg;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.StartAdConfig;

public class LaunchIntentHelper {

    /**
     * Root id sent with every jump started from here.
     */
    public static final int SPLASH_CUSTOM_ROOTID = 0;

    /**
     * Source tag passed with every jump. openCommonBean uses the same literal.
     */
    public static final String SPLASH_CUSTOM_FROM = "splash_custom";

    /**
     * opeType values read from StartAdConfig. Any other value falls to default and does nothing.
     */
    public static final int TYPE_ALBUM = 1;

    public static final int TYPE_PLAY = 2;

    public static final int TYPE_STUDY = 3;

    public static final int TYPE_H5 = 4;

    public static final int TYPE_BUY_DUO = 5;

    public static final int TYPE_BUY_VIP = 6;

    public static final int TYPE_BUY_ALBUM = 7;

    public static final int TYPE_BUY_STUDY = 8;

    public static void handleSplashStart(Activity curActivity, Intent intent) {
        if (intent == null || !intent.hasExtra("splashStartInfo")) {
            return;
        }
        StartAdConfig adConfig = intent.getParcelableExtra("splashStartInfo");
        CommonBean bean = adConfig.bean;
        switch (adConfig.opeType) {
            case TYPE_ALBUM:
                if (bean != null) {
                    showBeanFragment(bean);
                }
                break;
            case TYPE_PLAY:
                // Playback needs a bean with a positive parent id.
                if (bean != null && bean.parentPid > 0) {
                    PlayLauncher.start(curActivity, bean.parentPid, bean.resourceId, SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID);
                }
                break;
            case TYPE_STUDY:
                // Only game-list or game beans are opened. Other study beans are ignored.
                if (bean != null && (bean.method == AppConstants.METHOD_GAME_LIST || bean.method == AppConstants.METHOD_GAME)) {
                    openCommonBean(curActivity, bean);
                }
                break;
            case TYPE_H5:
                // The H5 jump does not look at the bean. It forwards adConfig.opeUrl under the
                // "adUrl" extra.
                Intent h5Intent = new Intent(curActivity, WebViewActivity.class);
                h5Intent.putExtra("adUrl", adConfig.opeUrl);
                curActivity.startActivity(h5Intent);
                break;
            case TYPE_BUY_DUO:
                // The coin and VIP purchase pages are opened without the bean, with zeros for the
                // last two arguments.
                BuyDuoActivity.startCoinWeb(curActivity, SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID, 0, 0);
                break;
            case TYPE_BUY_VIP:
                BuyWebActivity.startPayWeb(curActivity, SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID, 0, 0);
                break;
            case TYPE_BUY_ALBUM:
                // Album purchase needs a video-list bean.
                if (bean != null && bean.method == AppConstants.METHOD_VEDIO_LIST) {
                    BuyWebActivity.startAlbumWeb(curActivity, SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID, 0, 0, bean);
                }
                break;
            case TYPE_BUY_STUDY:
                if (bean != null && bean.method == AppConstants.METHOD_GAME_LIST) {
                    // The bean from the intent is tagged with the source and root id before being
                    // passed on, so the change stays on that object.
                    bean.from = SPLASH_CUSTOM_FROM;
                    bean.rootId = SPLASH_CUSTOM_ROOTID;
                    BuyWebActivity.startStudyWeb(curActivity, bean, SPLASH_CUSTOM_ROOTID);
                }
                break;
            default:
                break;
        }
    }

    private static void showBeanFragment(CommonBean bean) {
        Fragment fragment;
        // Method 30 opens the search fragment. Every other method gets the fragment
        // FeedItemActions builds for the bean.
        if (bean.method == 30) {
            fragment = new SearchFrg();
        } else {
            fragment = FeedItemActions.createFragment(bean, SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID);
        }
        // In both cases the bundle from buildBundle becomes the fragment's arguments, and then the
        // fragment replaces the content of app_child_layout.
        Bundle extras = bean.buildBundle(SPLASH_CUSTOM_FROM, SPLASH_CUSTOM_ROOTID);
        fragment.setArguments(extras);
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
    }

    private static void openCommonBean(Activity activity, CommonBean bean) {
        // The second bean carries only the source tag and goes to openBean along with the
        // original.
        CommonBean newBean = new CommonBean();
        newBean.from = "splash_custom";
        // contentType 2 sets openMode 1 on the original bean before it is opened.
        if (bean.contentType == 2) {
            bean.openMode = 1;
        }
        FeedItemActions.openBean(bean, newBean, activity);
    }
}
