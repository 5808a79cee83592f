/*
 * Wraps the Baidu native feed manager as an AdLoader, with one shared instance per appid and
 * posid. requestAd rebuilds the native manager and request parameters, stores the callback, and
 * starts a feed load. The feed listener turns each NativeResponse into a BaiduAd, with a
 * show-count limit chosen by adPosition, and passes the list to appendItems, or reports failure
 * through notifyFailure. adPosition also decides buffer size, auto refill, direct showing and
 * display text.
 */
package com.melnodex.child.story.ad;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.BaiduAd;
import com.melnodex.child.story.config.AppConfig;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import base.lib.app.callback.ErrorCallback;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 百度广告加载
 */
public class BaiduAdLoader extends AdLoader {
    /**
     * Keyed by appid followed by posId; only the adPosition of the first getInstance call for a
     * key is kept.
     */
    private static HashMap<String, BaiduAdLoader> instances = new HashMap<>();
    private static final String TAG = "BaiduAdUtils";
    private String posId;
    private String appId;
    private BaiduNativeManager nativeManager;
    private RequestParameters requestParams;
    private int adPosition;
    private BaiduNativeManager.FeedAdListener feedAdListener;
    /**
     * Holds the callback of the latest requestAd; the feed listener reads it when results arrive,
     * so a second request before the first returns moves both results to the newer callback.
     */
    private ErrorCallback callback;

    public static final int POS_AD_BEFORE_VIDEO = 1;
    public static final int POS_AD_VIDEO_NATIVE = 2;
    public static final int POS_AD_VIDEO_NATIVE_L = 3;

    private BaiduAdLoader(String appid, String posId, List<AdData> adData, int pos) {
        super(adData);
        adPosition = pos;
        init(appid, posId);
    }

    /**
     * Any other position, including 0, returns false.
     */
    protected boolean isDirectShow(AdData ad) {
        // Only the two native positions show immediately.
        if (POS_AD_VIDEO_NATIVE == adPosition || POS_AD_VIDEO_NATIVE_L == adPosition) {
            return true;
        }
        return false;
    }

    @Override
    protected int getMaxCount() {
        int size = 0;
        // POS_AD_VIDEO_NATIVE_L and any other position fall through to 0, which makes isAutoRefill
        // false.
        switch (adPosition) {
            case POS_AD_BEFORE_VIDEO:
                size = AppConfig.VSPLASH_AD_CONF_NEW.getBufferSize();
                break;
            case POS_AD_VIDEO_NATIVE:
                size = AppConfig.NATIVE_AD_CONF.getNativeAdBufferSize();
                break;
        }
        return size;
    }

    /**
     * Native positions always use desc2; others prefer title2 and fall back to desc2 when title2
     * is empty.
     */
    protected String getDisplayText(AdData ad) {
        if (POS_AD_VIDEO_NATIVE == adPosition || POS_AD_VIDEO_NATIVE_L == adPosition) {
            return ad.getDesc2();
        }
        return StringUtils.isEmpty(ad.getTitle2()) ? ad.getDesc2() : ad.getTitle2();
    }

    /**
     * appid and posId form the key, so later calls with a different adPosition get the existing
     * loader unchanged.
     */
    public static BaiduAdLoader getInstance(String appid, String posId, int adPosition) {
        String key = buildKey(appid, posId);
        if (instances.get(key) == null) {
            BaiduAdLoader adLoader = new BaiduAdLoader(appid, posId, null, adPosition);
            instances.put(key, adLoader);
        }
        return instances.get(key);
    }

    @Override
    protected void requestAd(ErrorCallback callback) {
        // A new native manager and feed listener are built for each request, replacing those made
        // by the previous request or by init.
        initNativeAd();
        if (nativeManager != null) {
            this.callback = callback;
            nativeManager.loadFeedAd(requestParams, feedAdListener);
        } else {
            if (callback != null) {
                callback.onError(-1001);
            }
        }

    }

    private static String buildKey(String appid, String posId) {
        return appid + posId;
    }

    /**
     * True only for POS_AD_BEFORE_VIDEO and POS_AD_VIDEO_NATIVE, and only when their configured
     * buffer size is above 0.
     */
    @Override
    protected boolean isAutoRefill() {
        return getMaxCount() > 0;
    }

    private void init(String appid, String posId) {
        this.appId = appid;
        this.posId = posId;
        // Building the manager here means one already exists before the first request.
        initNativeAd();
    }

    private void initNativeAd() {
        nativeManager = new BaiduNativeManager(App.getContext(), posId);
        nativeManager.setAppSid(AppConfig.APP_ID_CONF.getBaiduId());
        requestParams = (new RequestParameters.Builder()).downloadAppConfirmPolicy(2).build();

        feedAdListener = new BaiduNativeManager.FeedAdListener() {
            /**
             * 请求无广告时调用
             */
            @Override
            public void onNoAd(int i, String s) {
                // The SDK's code and message are dropped; failure is reported with code 0, as in
                // onNativeFail.
                notifyFailure(callback, 0);
            }

            /**
             * 成功请求到广告后调用，在信息流场景返回广告列表
             */
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                List<AdData> baiduAdList = new ArrayList<AdData>();
                if (list != null) {
                    for(NativeResponse res : list) {
                        // Positions not listed, such as 0, give each ad a show limit of 0.
                        int showTimes = 0;
                        switch (adPosition) {
                            case POS_AD_BEFORE_VIDEO:
                                showTimes = AppConfig.VSPLASH_AD_CONF_NEW.getShowTimes();
                                break;
                            case POS_AD_VIDEO_NATIVE:
                                showTimes = AppConfig.NATIVE_AD_CONF.getNativeShowTimes();
                                break;
                            case POS_AD_VIDEO_NATIVE_L:
                                showTimes = AppConfig.BANNER_AD_CONF.getShowtimes();
                                break;
                        }
                        baiduAdList.add(new BaiduAd(res, showTimes));
                        Logger.d("lxpmoon",posId + ":::"+res.getTitle());
                    }
                }
                Logger.d("AD_DEMO", "bd onNativeLoad: " + (CollectionUtil.isEmpty(baiduAdList) ? 0 : baiduAdList.size()));
                // Called even when the SDK passes null, with an empty list.
                appendItems(baiduAdList, callback);
                Logger.d(TAG,"原生sdk 创建成功了 ");
            }

            /**
             * 请求失败时调用
             */
            @Override
            public void onNativeFail(int i, String s) {
                notifyFailure(callback, 0);
            }

            /**
             * 视频下载完成
             */
            @Override
            public void onVideoDownloadSuccess() {

            }

            /**
             * 视频下载失败
             */
            @Override
            public void onVideoDownloadFailed() {

            }

            /**
             * 落地页关闭时调用
             */
            @Override
            public void onLpClosed() {

            }
        };
    }
}
