/*
 * Loads GDT unified native ads as an AdLoader, one shared instance per appid and posid; AdManager
 * uses it for GDT slots. initAd builds the NativeUnifiedAD with the application context, not the
 * context passed in. requestAd stores the callback and asks for one ad. Loaded items are wrapped
 * as GdtAd, the type AdManager reads ECPM from, and handed to appendItems, while a no-ad error
 * forwards the SDK code to notifyFailure.
 */
package com.melnodex.child.story.ad;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.ad.download.DownloadConfirmHelper;
import com.melnodex.child.story.config.AppConfig;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import base.lib.app.callback.ErrorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 腾讯广点通广告加载
 */
public class GdtUnifiedLoader extends AdLoader {
    /**
     * Keyed by appid followed by posId, so every caller with the same pair shares one loader and
     * its pending callback.
     */
    private static HashMap<String, GdtUnifiedLoader> instances = new HashMap<>();
    private static final String TAG = "c";
    private NativeUnifiedAD unifiedAd;
    /**
     * Kept only to label log lines.
     */
    private String posId;
    private ErrorCallback callback;

    private static final int LOAD_COUNT = 1;


    private GdtUnifiedLoader(Context context, List<AdData> adData, String appid, String posId) {
        super(adData);
        initAd(context, appid, posId);
    }

    private static String buildKey(String appid, String posId) {
        return appid + posId;
    }

    private void initAd(Context context, String appid, String posId) {
        this.posId = posId;

        // The application context is used here, so the Context given to getInstance is not held by
        // the SDK object.
        unifiedAd = new NativeUnifiedAD(App.getContext(), // 上下文
                posId,
                new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        Logger.i("AD_DEMO", "gdt onADLoaded:" + (CollectionUtil.isEmpty(list) ? 0 : list.size()) + " posid: " + GdtUnifiedLoader.this.posId);
                        List<AdData> gdtAdList = new ArrayList<AdData>();
                        if (list != null) {
                            for(NativeUnifiedADData res : list) {
                                // Evaluated for each ad as it loads, so the security-check setting
                                // in force at load time decides.
                                if (AppConfig.SEC_CHECK_CONF.isOpen()) {
                                    res.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                                }
                                gdtAdList.add(new GdtAd(res));
                            }
                        }
                        // The list may be empty when the SDK passes null.
                        appendItems(gdtAdList, callback);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Logger.i("AD_DEMO", String.format("gdt onNoAD, error code: %d, error msg: %s, posId: %s", adError.getErrorCode(), adError.getErrorMsg(), GdtUnifiedLoader.this.posId));
                        notifyFailure(callback, adError.getErrorCode());
                    }
                });
    }

    /**
     * The context argument is used only when the key is first created.
     */
    public static GdtUnifiedLoader getInstance(Context context, String appid, String posId) {
        String key = buildKey(appid, posId);
        if (instances.get(buildKey(appid, posId)) == null) {
            GdtUnifiedLoader adLoader = new GdtUnifiedLoader(context, null, appid, posId);
            instances.put(key, adLoader);
        }
        return instances.get(key);
    }

    @Override
    protected void requestAd(ErrorCallback callback) {
        if (unifiedAd != null) {
            this.callback = callback;
            // Each request asks for LOAD_COUNT ads, i.e. one.
            unifiedAd.loadData(LOAD_COUNT);
        } else {
            if (callback != null) {
                callback.onError(-1000);
            }
        }
    }
}
