/*
 * Fetches feed ads from the ByteDance open ad SDK through TTAdNative and feeds them into AdLoader
 * as TtAd items. getInstance keeps one loader per app id and position id, keyed by their
 * concatenation, each built with an empty queue and an AdSlot for the position. requestAd
 * remembers the latest callback; the SDK listener either reports failure code 0 through
 * notifyFailure or converts the returned ads and appends them, which runs AdLoader's success
 * handling. isAutoRefill keeps its default, so each dispatched ad leaves the queue.
 */
package com.melnodex.child.story.ad;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.toutiao.TTAdManagerHolder;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import base.lib.app.callback.ErrorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToutiaoAdLoader extends AdLoader {
    private static final String TAG = "f";
    private static final int AD_COUNT = 3;
    private static HashMap<String, ToutiaoAdLoader> instances = new HashMap<>();

    private TTAdNative adNative;
    private AdSlot adSlot;
    private ErrorCallback callback;

    /**
     * Creates the loader on first use; every later call with the same key returns that cached
     * instance.
     */
    public static ToutiaoAdLoader getInstance(String appId, String posId) {
        String key = buildKey(appId, posId);
        if (instances.get(buildKey(appId, posId)) == null) {
            ToutiaoAdLoader loader = new ToutiaoAdLoader(null, appId, posId);
            instances.put(key, loader);
        }
        return instances.get(key);
    }

    private static String buildKey(final String appId, final String posId) {
        return appId + posId;
    }

    private ToutiaoAdLoader(List<AdData> items, String appId, String posId) {
        super(items);
        init(appId, posId);
    }

    private void init(final String appId, final String posId) {
        // The SDK holder is initialized before createAdNative is called on it.
        TTAdManagerHolder.init(App.getContext());
        this.posId = posId;
        adNative = TTAdManagerHolder.get().createAdNative(App.getContext());
        // Deep links are allowed, images of 640x320 are accepted, and AD_COUNT asks for up to
        // three ads per request.
        adSlot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320).setAdCount(AD_COUNT).build();
    }

    private String posId;

    @Override
    protected void requestAd(ErrorCallback callback) {
        // Without a native ad object the request returns silently and callback is not told.
        if (adNative == null)
            return;
        // Kept in a field so the SDK callbacks report to the most recent request's callback.
        this.callback = callback;
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log("AD_DEMO", String.format("tt onNoAD, error msg: %s, posId: %s", message, posId));
                notifyFailure(ToutiaoAdLoader.this.callback, 0);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // An empty result returns before appendItems, so neither the callback nor the
                // listener hears of it.
                if (list == null || list.isEmpty()) {
                    return;
                }
                Logger.log("AD_DEMO", "pangolin onADLoaded: " + (CollectionUtil.isEmpty(list) ? 0 : list.size()) + " posId: " + posId);
                List<AdData> temp = new ArrayList<>();
                if (list != null) {
                    for (final TTFeedAd ad : list) {
                        // 跳过交互类型为5的广告
                        if (ad.getInteractionType() == 5) {
                            continue;
                        }
                        Logger.d(TAG,"pangolin: title: "+ad.getTitle());
                        Logger.d(TAG,"pangolin: desc: "+ad.getDescription());
                        Logger.d(TAG,"pangolin: source: "+ad.getSource());
                        Logger.d(TAG,"pangolin: InteractionType: "+ad.getInteractionType());
                        Logger.d(TAG,"pangolin: ImageMode: "+ad.getImageMode());
                        temp.add(new TtAd(ad));
                    }
                }
                // If every ad was skipped, appendItems receives an empty list and reports -4321.
                appendItems(temp, ToutiaoAdLoader.this.callback);
            }
        });
    }
}
