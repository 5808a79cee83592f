/*
 * Runs a splash-screen ad race among three ad networks (Baidu, GDT, Toutiao) and an in-house image
 * ad. loadAds builds one AdItem per usable position entry, starts every load at once and returns
 * how many it started. Each network or image-loader callback calls onAdLoaded or onAdLoadFailed,
 * which set the item's state and then call showNextAd. showNextAd displays a loaded item only when
 * its priority equals the highest priority still not failed, so a lower-priority success waits
 * while a higher one is loading; tryShowPendingAd lets the caller override that wait. The adItems
 * list and maxPriority are the shared state, and loadAds must run first because it sets the views,
 * activity and callback that every other path reads.
 */
package com.melnodex.child.story.splash;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.download.DownloadConfirmHelper;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ad.AdSwitch;
import com.melnodex.child.story.toutiao.TTAdManagerHolder;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.ImageLoadListener;
import com.melnodex.child.story.ui.widgets.AdContainerView;
import com.melnodex.child.story.util.StartAdConfig;
import com.melnodex.child.story.view.receiver.DuoDownloadReceiver;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import com.melnodex.child.story.util.FileUtils;
import lib.common.base.log.Logger;
import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.CollectionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理开屏广告：加载、展示、生命周期回调。
 * - 并发加载多个广告源
 * - 按优先级选择广告展示
 * - 统一处理展示、点击、失败回调
 */
public class SplashAdLoader {
    private static final String TAG = "c";
    /**
     * Root layout passed to loadAds; the in-house ad layout is inflated into it, and the network
     * ad container is looked up inside it.
     */
    private RelativeLayout container;
    private RelativeLayout bottomContainer;
    /**
     * Network ads are drawn into this view, and it also holds the click regions added by showAd
     * and registerBaiduClickView.
     */
    private AdContainerView adContainer;
    private TextView skipView;
    private SplashAdCallback listener;
    private Activity activity;
    /**
     * Highest priority among items that have not failed; starts at 0, is raised while loadAds
     * builds items and is recomputed by updateMaxPriority after each failure.
     */
    private int maxPriority;
    /**
     * One entry per accepted position, in input order; showNextAd and tryShowPendingAd scan it in
     * that order, and it is never cleared.
     */
    private List<AdItem> adItems = new ArrayList<>();

    /**
     * 找到第一个位于右上角区域的view
     */
    private View findClickableView(ViewGroup container, ViewGroup touchableContainer) {
        // Depth-first search in child order: groups are searched recursively, and leaf views are
        // tested against the outer touchableContainer; the first match wins, otherwise null.
        View clickableView = null;
        if (container == null) {
            return null;
        }
        for (int i = 0, count = container.getChildCount(); i < count; ++i) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                // A nested group's result replaces clickableView, so a null result from one group
                // lets the loop go on to the next sibling.
                clickableView = findClickableView((ViewGroup) child, touchableContainer);
            } else {
                if (isInTopRightQuadrant(child, touchableContainer)) {
                    clickableView = child;
                }
            }
            if (clickableView != null) {
                break;
            }
        }

        return clickableView;
    }

    private void notifyAdClicked() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * On display this only adds the Baidu click region; the SplashAdCallback is not told that an
     * ad appeared.
     */
    private void notifyAdShown(AdItem adItem) {
        registerBaiduClickView(adItem);
    }

    /**
     * Adds the first top-right leaf view of a Baidu ad as a region of adContainer, and only when
     * the click guard in the splash config is on.
     */
    private void registerBaiduClickView(AdItem adItem) {
        if (null == adItem) {
            return;
        }
        if (adContainer == null) {
            return;
        }

        if (!AppConfig.SPLASH_AD_CONF.isClickGuardOpen()) {
            return;
        }

        if (adItem.source == AdSrcType.TOUTIAO
                || adItem.source == AdSrcType.GDT) {
            return;
        }
        AdContainerView container = adContainer;
        // Any exception from the search or from addViewRegion is caught and dropped, so the ad
        // keeps showing without the region.
        try {
            View clickView = null;
            if (adItem.source == AdSrcType.BAIDU) {
                clickView = findClickableView(container, container);
                container.addViewRegion(clickView);
            }
        } catch (Exception e) {
        }
    }
    /**
     * 是否在父控件表面的右上角位置。
     * @return true 在右上角的位置
     */
    private boolean isInTopRightQuadrant(View child, ViewGroup parent) {
        // Uses integer halves of the parent's right and bottom edges; e.g. parent 1080 by 1920
        // needs child left > 540 and child bottom < 960, so left 600 and bottom 200 gives true,
        // while left 500 gives false.
        return !(parent == null || child == null)
                && ((parent.getRight() / 2) < child.getLeft())
                && (parent.getBottom() / 2) > child.getBottom();
    }

    private void notifyAdFinished() {
        if (listener != null) {
            listener.onAdFinish();
        }
    }

    private void onCustomAdClicked(StartAdConfig config, View v) {
        ShareHelper.onEventWithLabel("show_splash_ad", "click_custom_ad");
        if (listener != null) {
            listener.onCustomAdClick(config);
        }
    }

    /**
     * Builds the APK path in a storage directory from the configured app name, installs a complete
     * earlier download directly, and otherwise starts a Wi-Fi-only system download.
     */
    private void downloadCustomApk(StartAdConfig config, View v) {
        String saveFile = StoragePaths.getDir(9) + config.getAppName()
                + ".apk";
        File destFile = new File(
                FileUtils.joinPath(StoragePaths.getDir(9), config.getAppName() + ".apk"));
        // Both path forms are checked, so an app name that resolves outside the storage directory
        // makes the click do nothing.
        if (!isInsideDir(StoragePaths.getDir(9), new File(saveFile))
                || !isInsideDir(StoragePaths.getDir(9), destFile)) {
            return;
        }
        // The existing-file check runs only for a positive configured size; e.g. size 5,000,000
        // with a 5,000,000-byte file installs at once, while a 4,000,000-byte file is deleted and
        // downloaded again.
        if (config.getFileSize() > 0) {
            File checkFile = new File(saveFile);
            if (checkFile.exists()) {
                if (checkFile.length() == config.getFileSize()) {
                    ApkInstaller.install(checkFile);
                    return;
                }
                checkFile.delete();
            }
        }
        // The click event is reported only when a new download is queued, not when an existing
        // file is installed.
        ShareHelper.onEventWithLabel("show_splash_ad", "click_custom_ad");
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getApkUrl()));
        request.setTitle(config.getAppName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(destFile));
        long downloadId = downloadManager.enqueue(request);
        // The receiver is given the queued id and the file path so it can act on that download
        // when it ends.
        DuoDownloadReceiver.addTask((int) downloadId, saveFile);
    }

    /**
     * Canonical paths resolve ".." and links before comparing; the base gets a trailing separator,
     * so "/d/apk2/x" is not inside "/d/apk". An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void showAd(final AdItem adItem) {
        Logger.d(TAG, "showAd: " + adItem.source);
        // Marked SHOW before anything is displayed, so later calls to showNextAd or
        // tryShowPendingAd see it and show nothing else.
        adItem.state = AdLoadState.SHOW;
        // The in-house ad uses its own inflated views and leaves adContainer and its regions
        // untouched.
        if (adItem.source == AdSrcType.MELNODEX) {
            showCustomAd(adItem);
            return;
        }
        skipView.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.clearRegions();
        // Toutiao and GDT ads hide the shared skip view; for Baidu it stays visible and, with the
        // click guard on, becomes a click region.
        if (adItem.source == AdSrcType.TOUTIAO || adItem.source == AdSrcType.GDT) {
            skipView.setVisibility(View.GONE);
        } else {
            if (AppConfig.SPLASH_AD_CONF.isClickGuardOpen()) {
                adContainer.addViewRegion(skipView);
            }
        }

        if (adItem.source == AdSrcType.BAIDU) {
            if (adItem.getBaiduAd() != null) {
                adItem.getBaiduAd().show(adContainer);
                ShareHelper.onEventWithLabel("splash_ext_type", "baidu");
            }
        } else if (adItem.source == AdSrcType.GDT) {
            SplashAD gdtAd = adItem.getGdtAd();
            if (null != gdtAd) {
                gdtAd.showAd(adContainer);
                EventReporter.reportEcpm("splash_gdt_ecpm", adItem.posId, gdtAd.getECPMLevel());
                ShareHelper.onEventWithLabel("splash_ext_type", "gdt");
            }
        } else if (adItem.source == AdSrcType.TOUTIAO) {
            ShareHelper.onEventWithLabel("splash_ext_type", "tt");
            // ttAd is set in onSplashAdLoad before onAdLoaded runs, so a Toutiao item can only get
            // here with a non-null ad.
            final TTSplashAd ttAd = adItem.getTtAd();
            View sv = ttAd.getSplashView();
            adContainer.addView(sv);
            ttAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Logger.log(TAG, "onAdClicked");
                    // For download-type Toutiao ads the callback's onAdClick is not invoked; the
                    // click event is still reported.
                    if (ttAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                    ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onAdClicked");
                }

                @Override
                public void onAdShow(View view, int type) {
                    Logger.log(TAG, "tt onAdShow");
                    notifyAdShown(adItem);
                    ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onAdShow");
                }

                @Override
                public void onAdSkip() {
                    Logger.log(TAG, "tt onAdSkip");
                    // Skipping and the ad's own time-out both end the splash through onAdFinish.
                    notifyAdFinished();
                    ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onAdSkip");
                }

                @Override
                public void onAdTimeOver() {
                    Logger.log(TAG, "tt onAdTimeOver");
                    notifyAdFinished();
                    ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onAdTimeOver");
                }
            });
        }
    }

    /**
     * Reveals the views made hidden by loadCustomAd, wires the optional skip and download
     * controls, and starts the caller's countdown.
     */
    private void showCustomAd(final AdItem adItem) {
        StartAdConfig config = adItem.getConfig();
        adItem.customView.setVisibility(View.VISIBLE);
        adItem.customTipsView.setVisibility(View.VISIBLE);
        ShareHelper.onEventWithLabel("show_splash_ad", "show_custom_ad");
        adItem.customImage.setVisibility(View.VISIBLE);
        // The skip view becomes a click target that opens the ad only when a minimum time is set
        // and the config allows clicks; a non-empty hint replaces its text.
        if (config.getMinTime() > 0 && config.canClick) {
            skipView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(config.hint)) {
                skipView.setText(config.hint);
            }
            skipView.setOnClickListener(v -> {
                onCustomAdClicked(config, v);
            });
        }

        if (null != listener) {
            // Countdown in milliseconds: 2000 by default, or the minimum time in seconds times
            // 1000 for a valid config, e.g. 5 seconds gives 5000.
            int time = 2 * 1000;
            if (config.isValid()) {
                time = config.getMinTime() * 1000;
            }
            listener.startCountdown(time);
        }
        // The download button is shown only when an APK URL is configured.
        if (!TextUtils.isEmpty(config.getApkUrl())) {
            adItem.customButton.setVisibility(View.VISIBLE);
            adItem.customButton.setOnClickListener(v -> {
                downloadCustomApk(config, v);
            });
        }
    }

    private void loadBaiduAd(AdItem adItem) {
        // Load success and failure feed the shared race; present, dismiss and click events go to
        // the click-region setup and the callback.
        SplashInteractionListener baiduListener = new SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                onAdLoaded(adItem);
            }

            @Override
            public void onAdPresent() {
                Logger.d(TAG, "bd onAdPresent()");
                notifyAdShown(adItem);
                ShareHelper.onEventWithLabel("welcome_ad_baidu", "onAdPresent");
            }

            @Override
            public void onAdDismissed() {
                notifyAdFinished();
                ShareHelper.onEventWithLabel("welcome_ad_baidu", "onAdDismissed");
            }

            @Override
            public void onAdFailed(String s) {
                onAdLoadFailed(adItem);
                ShareHelper.onEventWithLabel("welcome_ad_baidu", "onAdFailed");
                EventReporter.reportKeyValueMapped(
                        "welcome_ad_baidu", s, "failed_reason");
            }

            @Override
            public void onAdClick() {
                notifyAdClicked();
                ShareHelper.onEventWithLabel("welcome_ad_baidu", "onAdClick");
            }

            @Override
            public void onLpClosed() {
            }
        };
        ShareHelper.onEventWithLabel("welcome_ad_baidu",
                "show");
        // The "use_dialog_frame" extra is "true" only when the security check config is open.
        String isCantShowDlg = "false";
        if(AppConfig.SEC_CHECK_CONF.isOpen()){
            isCantShowDlg = "true";
        }
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("fetchAd", "false").addExtra("use_dialog_frame",
                isCantShowDlg)
                .build();
        SplashAd splashAd = new SplashAd(App.getContext(), adItem.posId,
                requestParameters, baiduListener);
        adItem.setBaiduAd(splashAd);
        splashAd.setAppSid(AppConfig.APP_ID_CONF.getBaiduId());
        // load() only starts the request; the ad is drawn later when showAd calls show on
        // adContainer.
        splashAd.load();
    }

    private void loadCustomAd(AdItem adItem) {
        String imgUrl = adItem.getConfig().getBigImageUrl();
        // Inflated into the root layout but kept INVISIBLE, so it takes part in layout yet stays
        // unseen until showCustomAd reveals it.
        ViewGroup customContentView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_splash_ad_custom, null);
        ImageView customImage = customContentView.findViewById(R.id.iv_custom);
        TextView tipsView = customContentView.findViewById(R.id.ad_tips_tv);
        Button customButton = customContentView.findViewById(R.id.btn_down_apk);
        customContentView.setVisibility(View.INVISIBLE);
        container.addView(customContentView);
        customImage.setVisibility(View.VISIBLE);
        adItem.customImage = customImage;
        adItem.customTipsView = tipsView;
        adItem.customButton = customButton;
        adItem.customView = customContentView;

        // The image download decides the race result: completion counts as loaded and failure as
        // failed, while a cancelled load leaves the item in LOAD.
        ImageDisplayManager.getInstance().displayImage(customImage, imgUrl, ImageDisplayManager.createOptions(0, 0),
                new ImageLoadListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        onAdLoaded(adItem);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onAdLoadFailed(adItem);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
    }

    private void loadGdtAd(AdItem adItem) {
        AdSwitch.init();
        ShareHelper.onEventWithLabel("welcome_ad_gdt",
                "show");
        SplashAD splashAD = new SplashAD(activity, adItem.posId,
                new SplashADListener() {
                    @Override
                    public void onADClicked() {
                        notifyAdClicked();
                        ShareHelper.onEventWithLabel("welcome_ad_gdt", "onAdPresent");
                    }

                    @Override
                    public void onADDismissed() {
                        notifyAdFinished();
                        ShareHelper.onEventWithLabel("welcome_ad_gdt", "onAdDismissed");
                    }

                    @Override
                    public void onADLoaded(long l) {
                        // With the security check config open, GDT downloads go through the shared
                        // confirmation listener before the item is marked loaded.
                        if (AppConfig.SEC_CHECK_CONF.isOpen()){
                            adItem.gdtAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                        }
                        onAdLoaded(adItem);
                    }

                    @Override
                    public void onADPresent() {
                        Logger.d(TAG, "gdt onADPresent()");
                        notifyAdShown(adItem);
                        ShareHelper.onEventWithLabel("welcome_ad_gdt", "onAdPresent");
                    }

                    @Override
                    public void onADTick(long l) {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Logger.d(TAG, "gdt onNoAD(): " + adError.getErrorMsg()
                                + " " + adError.getErrorCode());
                        onAdLoadFailed(adItem);
                        ShareHelper.onEventWithLabel("welcome_ad_gdt", "onAdFailed_noad");
                        EventReporter.reportKeyValueMapped("welcome_ad_gdt",
                                adError == null ? "" : adError.getErrorMsg(), "failed_reason");
                    }

                    @Override
                    public void onADExposure() {
                    }
                }, 0);
        // fetchAdOnly requests the ad without drawing it; showAd later draws it into adContainer.
        splashAD.fetchAdOnly();
        adItem.setGdtAd(splashAD);
    }

    private void loadToutiaoAd(AdItem adItem) {
        // If the SDK cannot be set up, the item fails at once, so the race does not wait on it.
        TTAdNative mTTAdNative;
        try {
            TTAdManagerHolder.init(App.getContext());
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        } catch (Exception e) {
            onAdLoadFailed(adItem);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adItem.posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setSplashButtonType(2)
                .build();
        ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "startLoad");
        // The last argument, 3000, is the load timeout in milliseconds; a timeout counts as a
        // failure.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, String.valueOf(message));
                onAdLoadFailed(adItem);
                ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onError");
                EventReporter.reportKeyValueMapped(
                        "welcome_ad_toutiao_new", message, "failed_reason");
            }

            @MainThread
            @Override
            public void onTimeout() {
                onAdLoadFailed(adItem);
                ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onTimeout");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.log(TAG, "开屏广告请求成功");
                // A result without an ad or without a splash view is treated as a failed load.
                if (ad == null || ad.getSplashView() == null) {
                    onAdLoadFailed(adItem);
                    return;
                }
                ShareHelper.onEventWithLabel("welcome_ad_toutiao_new", "onSplashAdLoad");
                adItem.setTtAd(ad);
                onAdLoaded(adItem);
            }
        }, 3000);
    }

    /**
     * Marks success and lets showNextAd decide; a loaded item whose priority is below maxPriority
     * stays SUCC and waits.
     */
    private void onAdLoaded(final AdItem adItem) {
        Logger.d(TAG, "onAdLoad: " + adItem.source);
        adItem.state = AdLoadState.SUCC;
        showNextAd();
    }

    /**
     * maxPriority is recomputed before showNextAd so a waiting lower-priority success can win;
     * e.g. Baidu 3 and GDT 2 with GDT loaded: when Baidu fails, maxPriority drops to 2 and GDT is
     * shown.
     */
    private void onAdLoadFailed(final AdItem adItem) {
        Logger.d(TAG, "onAdShowFailed: " + adItem.source);
        adItem.state = AdLoadState.FAIL;
        updateMaxPriority();
        showNextAd();
    }

    /**
     * Three passes: stop if anything is showing, show the first loaded item at maxPriority, wait
     * if anything is still loading, and report total failure only when none of these hold.
     */
    private void showNextAd() {
        for (AdItem item : adItems) {
            if (item.state == AdLoadState.SHOW) {
                return;
            }
        }
        for (AdItem item : adItems) {
            if (item.state == AdLoadState.SUCC) {
                if (item.priority == maxPriority) {
                    showAd(item);
                    return;
                }
            }
        }
        for (AdItem item : adItems) {
            if (item.state == AdLoadState.LOAD) {
                return;
            }
        }
        if (listener != null){
            listener.onAllAdsFailed();
        }
    }

    /**
     * Shows the highest-priority loaded item without waiting for higher ones still loading; strict
     * ">" keeps the earliest item on ties. Returns true if an ad is or becomes visible, false when
     * nothing has loaded yet.
     */
    public boolean tryShowPendingAd() {
        AdItem shouldShow = null;
        for (AdItem item : adItems) {
            if (item.state == AdLoadState.SHOW) {
                Logger.d(TAG, "doOnMultiOverTime: 已经有展示的了");
                return true;
            } else if (item.state == AdLoadState.SUCC) {
                if (shouldShow == null || item.priority > shouldShow.priority) {
                    shouldShow = item;
                }
            }
        }
        if (shouldShow == null) {
            return false;
        }
        showAd(shouldShow);
        return true;
    }
    /**
     * 开始加载广告
     * 返回多个广告中一共加载的广告个数。可能多个广告源都加载失败。
     */
    public int loadAds(RelativeLayout container, RelativeLayout bottomContainer, TextView skipView, List<PosIdBean> posIdBeanList,
                       SplashAdCallback listener, Activity activity) {
        // An empty position list or missing container starts nothing and returns 0 without storing
        // any views or callbacks.
        if (CollectionUtil.isEmpty(posIdBeanList) || container == null) {
            return 0;
        }
        Logger.d(TAG, "开始加载广告");
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        this.adContainer = container.findViewById(R.id.v_ad_container_normal);
        this.skipView = skipView;
        this.bottomContainer = bottomContainer;
        int normalAdNum = 0;
        for (PosIdBean item : posIdBeanList) {
            // Entries with priority 0 or less and entries with the NULL source are skipped.
            if (item.getPriority() <= 0) {
                continue;
            }
            if (item.getSrcType() == AdSrcType.NULL) {
                continue;
            }
            AdItem adItem = new AdItem();
            // In-house entries need a non-empty config string that parses to a valid
            // StartAdConfig; they carry no position id.
            if (item.getSrcType() == AdSrcType.MELNODEX) {
                String custom = item.getCustomad();
                if (TextUtils.isEmpty(custom)) {
                    continue;
                }
                StartAdConfig config = new StartAdConfig(custom);
                if (!config.isValid()) {
                    continue;
                }
                adItem.setConfig(config);
            } else {
                adItem.posId = item.getPosid();
            }
            adItem.state = AdLoadState.LOAD;
            adItem.priority = item.getPriority();
            adItem.source = item.getSrcType();
            adItems.add(adItem);
            // maxPriority only grows here, so it ends as the highest priority among all accepted
            // items.
            maxPriority = Math.max(maxPriority, adItem.priority);
        }
        // All loads start in list order before any result is processed; the count covers only the
        // four known sources.
        for (AdItem adItem : adItems) {
            if (adItem.source == AdSrcType.BAIDU) {
                normalAdNum++;
                loadBaiduAd(adItem);
            } else if (adItem.source == AdSrcType.GDT) {
                normalAdNum++;
                loadGdtAd(adItem);
            } else if (adItem.source == AdSrcType.TOUTIAO) {
                normalAdNum++;
                loadToutiaoAd(adItem);
            } else if (adItem.source == AdSrcType.MELNODEX) {
                normalAdNum++;
                loadCustomAd(adItem);
            } else {
                // Items from any other source fail at once so they never hold up showNextAd.
                adItem.state = AdLoadState.FAIL;
            }
        }
        return normalAdNum;
    }

    /**
     * Only Baidu ads are destroyed; clearing the reference stops a repeated call from destroying
     * the same ad twice.
     */
    public void destroyAds() {
        for (AdItem adItem: adItems){
            if (adItem == null || adItem.getBaiduAd() == null) {
                continue;
            }
            adItem.getBaiduAd().destroy();
            adItem.setBaiduAd(null);
        }
    }

    /**
     * Returns 0 when every item has failed; no loaded item can then match, so showNextAd falls
     * through to its loading and failure checks.
     */
    private void updateMaxPriority() {
        int max = 0;
        for (AdItem adItem : adItems) {
            if (adItem.state == AdLoadState.FAIL) {
                continue;
            }
            if (adItem.priority > max) {
                max = adItem.priority;
            }
        }
        maxPriority = max;
    }

    /**
     * Callbacks to the splash screen: onAdFinish on dismiss, skip or time-out; startCountdown, in
     * milliseconds, only for the in-house ad.
     */
    public interface SplashAdCallback {
        void onAdFinish();
        void onAdClick();
        void onCustomAdClick(StartAdConfig config);
        void startCountdown(int time);
        void onAllAdsFailed();
    }

    /**
     * Each item starts in LOAD and moves to SUCC or FAIL from its load callback; showAd moves a
     * SUCC item to SHOW.
     */
    enum AdLoadState {
        LOAD(0), SUCC(1), SHOW(2), FAIL(-1);
        int code;

        AdLoadState(int code) {
            this.code = code;
        }
    }

    /**
     * Per-position state: only the ad object for its own source is set, and the view references
     * are filled by loadCustomAd for in-house ads only.
     */
    public class AdItem {
        AdLoadState state;
        String posId;
        /**
         * The default of 1 is replaced by the position's priority in loadAds.
         */
        int priority = 1;
        AdSrcType source;
        TTSplashAd ttAd;
        StartAdConfig config;
        private SplashAd baiduAd;
        SplashAD gdtAd;
        ImageView customImage;
        TextView customTipsView;
        Button customButton;
        View customView;

        public SplashAd getBaiduAd() {
            return baiduAd;
        }

        public void setBaiduAd(SplashAd baiduAd) {
            this.baiduAd = baiduAd;
        }

        public StartAdConfig getConfig() {
            return config;
        }

        public void setConfig(StartAdConfig config) {
            this.config = config;
        }

        public SplashAD getGdtAd() {
            return gdtAd;
        }

        public void setGdtAd(SplashAD gdtAd) {
            this.gdtAd = gdtAd;
        }

        public TTSplashAd getTtAd() {
            return ttAd;
        }

        public void setTtAd(TTSplashAd ttAd) {
            this.ttAd = ttAd;
        }
    }
}
