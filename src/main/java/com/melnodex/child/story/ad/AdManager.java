/*
 * Loads native ads from several configured ad positions (Baidu, GDT, Toutiao) by trying the
 * highest-priority available slots together, then hands one ad to the caller's listener. loadAds
 * first serves a cached ad from readyQueue. Otherwise it marks the top-priority slots LOAD and
 * starts each slot's loader. Each loader callback sets SUCC or FAIL and calls dispatchResult,
 * which shows one ready ad per round, or turns to the priority-1 fallback slot once no slot in the
 * round is still loading. Repeated failures disable a slot until a delayed Handler message clears
 * its failure count.
 */
package com.melnodex.child.story.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多个广告位按优先级加载，单例按广告位配置区分
 */
public class AdManager {


    /**
     * Managers keyed by buildKey, so callers passing the same posIds in the same order share one
     * manager, its slots and its queues.
     */
    private static HashMap<String, AdManager> instances = new HashMap<String, AdManager>();
    public static final String TAG = AdManager.class.getSimpleName();
    /**
     * Non-fallback slots keyed by posId; a later config entry with the same posId replaces the
     * earlier slot.
     */
    private HashMap<String, AdSlot2> slots = new HashMap<>();
    /**
     * Ads from priority rounds, shown oldest first; ads from slots that succeed after the round
     * already showed one stay here and are served by the next loadAds call without a new request.
     */
    private List<AdData> readyQueue = new ArrayList<>();
    /**
     * Ads loaded by the fallback slot, consumed the same way by showFromShowQueue.
     */
    private List<AdData> showQueue = new ArrayList<>();
    /**
     * Slot configured with priority 1; if several have priority 1 the last one wins, and it is
     * never put in slots, so collectTopPrioritySlots never picks it.
     */
    private AdSlot2 fallbackSlot;

    // 到达失败重置时间后清零该广告位的失败次数
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Object obj = msg.obj;
            // msg.obj is the posId stored when the reset was scheduled in loadAds.
            AdSlot2 slot = slots.get(obj);
            if (slot != null) {
                slot.failCount = 0;
            }
        };
    };

    /**
     * Only the listener from the latest loadAds call receives results; release sets it to null so
     * late loader callbacks deliver nothing.
     */
    private AdLoadListener listener;

    public AdManager(Context context, List<PosIdBean> posIdConfig) {
        for (int i = 0; i < posIdConfig.size(); i++) {
            PosIdBean posIdBean = posIdConfig.get(i);
            AdSlot2 slot = null;
            // Source types not listed here leave slot null, and the entry is skipped.
            switch (posIdBean.getSrcType()) {
                case BAIDU:
                    // Position 0 matches none of BaiduAdLoader's position constants, so its buffer
                    // size is 0 and auto refill is off; the loader is shared with any caller using
                    // the same appid and posid.
                    slot = new AdSlot2(BaiduAdLoader.getInstance(posIdBean.getAppid(), posIdBean.getPosid(), 0));
                    break;
                case GDT:
                    slot = new AdSlot2(GdtUnifiedLoader.getInstance(context, posIdBean.getAppid(), posIdBean.getPosid()));
                    break;
                case TOUTIAO:
                    slot = new AdSlot2(ToutiaoAdLoader.getInstance(posIdBean.getAppid(), posIdBean.getPosid()));
                    break;
            }
            if (slot != null) {
                slot.applyConfig(posIdBean);
                if (slot.priority == 1) {
                    fallbackSlot = slot;
                } else {
                    slots.put(posIdBean.getPosid(), slot);
                }
            }
        }
    }

    /**
     * Gives the head of showQueue to the listener and removes it, or reports onLoadError(0) when
     * the queue is empty; with no listener the queue is left untouched.
     */
    private void showFromShowQueue() {
        if (listener == null) {
            return;
        }
        if (CollectionUtil.isEmpty(showQueue)) {
            listener.onLoadError(0);
        } else {
            reportShown(showQueue.get(0));
            listener.onItemReady(showQueue.get(0));
            showQueue.remove(0);
        }
    }

    /**
     * Same as showFromShowQueue but for readyQueue; the ad shown is the oldest one queued, not
     * necessarily the one from the slot that just succeeded.
     */
    private void showFromReadyQueue() {
        if (listener == null) {
            return;
        }
        if (CollectionUtil.isEmpty(readyQueue)) {
            listener.onLoadError(0);
        } else {
            reportShown(readyQueue.get(0));
            listener.onItemReady(readyQueue.get(0));
            readyQueue.remove(0);
        }
    }

    /**
     * Context and config are used only when the key is first seen; for example posIds "a" and "b"
     * give key "ab", the same key as a single posId "ab".
     */
    public static AdManager getInstance(Context context, List<PosIdBean> posIdConfig) {
        String key = buildKey(posIdConfig);
        if (instances.get(buildKey(posIdConfig)) == null) {
            AdManager adLoader = new AdManager(context, posIdConfig);
            instances.put(key, adLoader);
        }
        return instances.get(key);
    }

    private static String buildKey(List<PosIdBean> posIdConfig) {
        StringBuilder stringBuilder = new StringBuilder();
        for (PosIdBean posIdBean : posIdConfig) {
            stringBuilder.append(posIdBean.getPosid());
        }
        return stringBuilder.toString();
    }

    private List<AdSlot2> loadingSlots = new ArrayList<>();

    /**
     * Collects every available slot sharing the highest priority of -1 or above, e.g. available
     * priorities 3, 3, 2 give both priority-3 slots. It returns the shared loadingSlots field,
     * which dispatchResult reads later, so a new loadAds call replaces the previous round.
     */
    private List<AdSlot2> collectTopPrioritySlots() {
        loadingSlots.clear();
        int topPriority = -1;
        Collection<AdSlot2> allSlots =  slots.values();
        for (AdSlot2 slot : allSlots) {
            if (!slot.isAvailable()) {
                continue;
            }
            int tmpPriority = slot.priority;
            if (topPriority < tmpPriority) {
                topPriority = tmpPriority;
                loadingSlots.clear();
                loadingSlots.add(slot);
            } else if (topPriority == tmpPriority) {
                loadingSlots.add(slot);
            }
        }
        // The LOAD mark is what dispatchResult checks to tell whether a request in the round is
        // still outstanding.
        for (AdSlot2 slot : loadingSlots) {
            slot.loadState = AdManager.LoadState.LOAD;
        }
        return loadingSlots;
    }

    /**
     * Serves a queued fallback ad if one exists; otherwise loads from the fallback slot, and on
     * failure showFromShowQueue finds the queue empty and reports onLoadError(0).
     */
    private void loadFallback() {
        if (!CollectionUtil.isEmpty(showQueue)) {
            showFromShowQueue();
            return;
        }
        if (fallbackSlot == null) {
            if (listener != null) {
                listener.onLoadError(0);
            }
            return;
        }
        fallbackSlot.adLoader.load(new AdLoadListener() {
            @Override
            public void onItemReady(AdData adData) {
                adData.setTag(fallbackSlot.posId);
                adData.setRetryCount(fallbackSlot.retryCount);
                adData.setPriority(fallbackSlot.priority);
                showQueue.add(adData);
                fallbackSlot.loadState = LoadState.SUCC;
                showFromShowQueue();
            }

            @Override
            public void onLoadError(int errorCode) {
                fallbackSlot.loadState = LoadState.FAIL;
                showFromShowQueue();
            }
        });
    }

    /**
     * Runs after each slot callback in a round. Once any slot is SHOW, later results only stay
     * queued. A success shows an ad at once; a failure waits until no slot is LOAD, e.g. with A
     * and B loading, A failing returns early and B failing then calls loadFallback.
     */
    private void dispatchResult(AdSlot2 selfSltot) {
        if (CollectionUtil.isEmpty(loadingSlots)) {
            return;
        }
        for (AdSlot2 slot : loadingSlots) {
            if (slot.loadState == LoadState.SHOW) {
                return;
            }
        }
        if (selfSltot.loadState == LoadState.SUCC) {
            selfSltot.loadState = LoadState.SHOW;
            showFromReadyQueue();
        } else {
            for (AdSlot2 slot : loadingSlots) {
                if (slot.loadState == LoadState.LOAD) {
                    return;
                }
            }
            loadFallback();
        }
    }

    public void loadAds(AdLoadListener listener) {
        this.listener = listener;
        // A leftover ad from an earlier round is served without any request.
        if (!CollectionUtil.isEmpty(readyQueue)) {
            showFromReadyQueue();
            return;
        }
        List<AdSlot2> priorySlots = collectTopPrioritySlots();
        // Empty when every non-fallback slot has reached its failure limit or none were
        // configured.
        if (CollectionUtil.isEmpty(priorySlots)) {
            loadFallback();
            return;
        }
        for (int i = 0; i < priorySlots.size(); i ++) {
            AdSlot2 slot = priorySlots.get(i);
            slot.adLoader.load(new AdLoadListener() {
                @Override
                public void onItemReady(AdData adData) {
                    adData.setTag(slot.posId);
                    adData.setRetryCount(slot.retryCount);
                    adData.setPriority(slot.priority);
                    readyQueue.add(adData);
                    slot.loadState = LoadState.SUCC;
                    dispatchResult(slot);
                }

                @Override
                public void onLoadError(int errorCode) {
                    // With maxFail 5 and failreset 10, the fifth failure schedules a count reset
                    // after 600000 ms, and the slot is skipped until then. Once retryCount reaches
                    // maxRetry no reset is scheduled, and the slot stays unavailable; slots with
                    // priority 0 or lower never get a reset.
                    slot.failCount ++;
                    if (slot.priority > 1 && slot.failCount >= slot.maxFail) {
                        if (slot.getRetryCount() < slot.maxRetry) {
                            ShareHelper.onEventWithLabel("native_ext_fail", slot.srcType + "_" + slot.posId);
                            Message msg = handler.obtainMessage();
                            msg.obj = slot.posId;
                            // The 60L makes the product long, so the default Integer.MAX_VALUE
                            // minutes does not overflow int.
                            handler.sendMessageDelayed(msg, slot.failResetMinutes * 60L * 1000);
                            // The new retryCount is copied onto this slot's later ads, which lets
                            // reportShown tell that an ad came after a reset.
                            slot.incrementRetry();
                        }
                    }
                    slot.loadState = LoadState.FAIL;
                    dispatchResult(slot);
                }
            });
        }
    }

    /**
     * Only GDT unified ads carry an ECPM level; an empty level sends nothing.
     */
    private void reportEcpm(AdData data) {
        if (!(data instanceof GdtAd)) {
            return;
        }
        NativeUnifiedADData nativeUnifiedADData = ((GdtAd) data).getAd();
        String ecpmLevel = nativeUnifiedADData.getECPMLevel();
        if (TextUtils.isEmpty(ecpmLevel)) {
            return;
        }
        EventReporter.reportEcpm("native_gdt_ecpm", data.getTag(), ecpmLevel);
    }

    /**
     * Every shown ad sends a type event labelled source plus tag; retry statistics and ECPM go out
     * only for ads whose slot was reset at least once, e.g. retryCount 2 maps that label to
     * "from_2".
     */
    private void reportShown(AdData adData) {
        Logger.i("AD_DEMO", "展示的广告类型是:" + adData.getSource());
        ShareHelper.onEventWithLabel("native_ext_type", adData.getSource() + adData.getTag());
        if (adData.getRetryCount() > 0) {
            EventReporter.reportNativeExtSuccess();
            Map<String, String> map = new HashMap<>();
            String key = adData.getSource() + adData.getTag();
            map.put(key, "from_" + adData.getRetryCount());
            Logger.d("AD_DEMO","展示的广告（友盟统计）：type: " + key + " retryTime: " + adData.getRetryCount());
            ShareHelper.onEventWithMap("native_ext_retry", map);
            reportEcpm(adData);
        }
    }

    /**
     * Detaches the loader of each slot in slots; the manager stays in the instances cache, so a
     * later getInstance with the same posIds returns this object.
     */
    public void release() {
        listener = null;
        if (slots == null || slots.isEmpty()) {
            return;
        }
        Collection<AdSlot2> allSlots =  slots.values();
        for (AdSlot2 slot : allSlots) {
            if (slot.adLoader == null) {
                continue;
            }
            slot.adLoader.detach();
        }
    }

    /**
     * Per-position state; the field defaults apply only until applyConfig overwrites them.
     */
    public class AdSlot2 {
        int priority;
        int failCount;
        /**
         * Null until the slot first joins a round.
         */
        LoadState loadState;

        AdSrcType srcType;
        int maxFail = 5;
        String posId;
        int failResetMinutes = Integer.MAX_VALUE;
        int retryCount = 0;
        int maxRetry = 3;
        AdLoader adLoader;

        public AdSlot2(AdLoader adLoader) {
            this.adLoader = adLoader;
        }

        public void incrementRetry() {
            retryCount++;
        }

        /**
         * The fallback priority is always available; other slots stop being picked once failCount
         * reaches maxFail.
         */
        public boolean isAvailable() {
            return priority == 1 || failCount < maxFail;
        }

        public String getPosId() {
            return posId;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * failreset is taken only when positive, keeping the default otherwise, but fail and
         * maxRetry are copied as given, so a fail value of 0 makes a non-fallback slot unavailable
         * from the start.
         */
        public void applyConfig(PosIdBean posIdBean) {
            maxFail = posIdBean.getFail();
            posId = posIdBean.getPosid();
            srcType = posIdBean.getSrcType();
            if (posIdBean.getFailreset() > 0) {
                failResetMinutes = posIdBean.getFailreset();
            }
            maxRetry = posIdBean.getMaxRetry();
            priority = posIdBean.getPriority();
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }
    }

    /**
     * A slot moves from LOAD to SUCC then SHOW, or from LOAD to FAIL; the numeric code is not read
     * in this class.
     */
    enum LoadState {
        LOAD(0),
        SUCC(1),
        SHOW(2),
        FAIL(-1);

        int code;
        LoadState(int code) {
            this.code = code;
        }
    }
}
