/*
 * Loads GDT native express ads as an AdLoader, one shared instance per appid and posid, sized by a
 * width and height fixed at creation. requestAd stores the callback and asks the SDK for one ad.
 * onADLoaded wraps each view as a GdtExpressAdItem, adds the download-confirm listener when the
 * security-check config is open, and passes the list to appendItems, while onNoAD forwards the SDK
 * error code to notifyFailure. Clicks and closes reach the listener only when it implements
 * ExpressAdListener; the other events are only logged.
 */
package com.melnodex.child.story.ad;

import android.content.Context;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.ExpressAdListener;
import com.melnodex.child.story.ad.item.GdtExpressAdItem;
import com.melnodex.child.story.ad.download.DownloadConfirmHelper;
import com.melnodex.child.story.config.AppConfig;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import lib.common.base.log.Logger;
import base.lib.app.callback.ErrorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 腾讯广点通广告加载
 */
public class GdtExpressLoader extends AdLoader {
    /**
     * Keyed by appid followed by posId; context, width and height are used only when a key is
     * first created.
     */
    private static HashMap<String, GdtExpressLoader> instances = new HashMap<>();
    private static final String TAG = "GdtExpressUtils";
    private NativeExpressAD adManager;
    /**
     * Latest requestAd callback, read by onADLoaded and onNoAD when the SDK answers.
     */
    private ErrorCallback callback;
    private int width;
    private int height;

    /**
     * Number of ads asked for in each loadAD call.
     */
    private static final int LOAD_COUNT = 1;

    private GdtExpressLoader(Context context, List<AdData> adData, int width, int height, String appid, String posId) {
        super(adData);
        this.width = width;
        this.height = height;
        initAd(context, appid, posId);
    }

    private ADSize buildAdSize() {
        return new ADSize(width, height);
    }

    private void initAd(Context context, String appid, String posId) {
        adManager = new NativeExpressAD(context, buildAdSize(),
                posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADClicked");
                // A listener that does not implement ExpressAdListener simply gets no click event.
                if (listener != null && listener instanceof ExpressAdListener) {
                    ((ExpressAdListener)listener).onAdClicked();
                }
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADCloseOverlay");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADClosed");
                if (listener != null && listener instanceof ExpressAdListener) {
                    ((ExpressAdListener)listener).onAdClosed();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADLeftApplication");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                Logger.i("AD_DEMO", "onADLoaded");
                List<AdData> gdtAdList = new ArrayList<AdData>();
                if (list != null) {
                    for(NativeExpressADView res : list) {
                        // Checked for each ad at load time, so a config change takes effect on the
                        // next load.
                        if (AppConfig.SEC_CHECK_CONF.isOpen()) {
                            res.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                        }
                        gdtAdList.add(new GdtExpressAdItem(res));
                    }
                }
                // An empty list is still passed on when the SDK gives null.
                appendItems(gdtAdList, callback);
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onADOpenOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.i("AD_DEMO", String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                // Unlike the Baidu loader, the SDK's own error code is passed through.
                notifyFailure(callback, adError.getErrorCode());
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // A render failure is only logged; neither callback nor listener hears of it.
                Logger.i("AD_DEMO", "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Logger.i("AD_DEMO", "onRenderSuccess");
            }
        }
        );
    }

    /**
     * A second call with the same appid and posid but another size gets the existing loader, still
     * at its first size.
     */
    public static GdtExpressLoader getInstance(Context context, int width, int height,String appid, String posId) {
        String key = buildKey(appid, posId);
        if (instances.get(buildKey(appid, posId)) == null) {
            GdtExpressLoader adLoader = new GdtExpressLoader(context, null, width, height, appid, posId);
            instances.put(key, adLoader);
        }
        return instances.get(key);
    }

    @Override
    protected void requestAd(ErrorCallback callback) {
        if (adManager != null) {
            this.callback = callback;
            adManager.loadAD(LOAD_COUNT);
        } else {
            if (callback != null) {
                // Without an SDK object, the callback receives -1000 and no request is made.
                callback.onError(-1000);
            }
        }
    }

    private static String buildKey(String appid, String posId) {
        return appid + posId;
    }
}
