/*
 * Keeps a queue of ad items and hands them one at a time to an AdLoadListener, asking a concrete
 * subclass for more through requestAd when stock runs low. load() dispatches one item, prunes
 * expired ones, then may start a request. The subclass feeds results back through appendItems or
 * insertItems, and their callback.success lets a caller left without an item get one as soon as
 * stock arrives. With isAutoRefill() the list is a ring walked by cursor; otherwise each
 * dispatched item is removed. listener, exhausted, cursor and retryCount carry state across these
 * calls.
 */
package com.melnodex.child.story.ad;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.ad.item.GdtExpressAdItem;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.NetworkStateUtil;

import lib.common.base.log.Logger;
import base.lib.app.callback.ErrorCallback;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoader {
    private List<AdData> items = new ArrayList<>();
    protected AdLoadListener listener;
    private boolean showAppAd = true;

    /**
     * Keeps only the given ads whose isAvailable() is false, which AdData returns while an ad is
     * still within its validity; a null list leaves the queue empty.
     */
    public AdLoader(List<AdData> ads) {
        showAppAd = true;
        if (items == null)
            items = new ArrayList<>();
        if (ads != null) {
            for (AdData item : ads) {
                if (!item.isAvailable())
                    items.add(item);
            }
        }
    }

    /**
     * Express items pass by type alone because they report no URLs; any other item needs an image
     * or icon URL, and then passes if app ads are allowed or it is not an app ad.
     */
    protected boolean filterItem(AdData item) {
        if (item instanceof GdtExpressAdItem)
            return true;
        Logger.d("TAG", "filter imgUrl: " + item.getImageUrl2() + "  iconUrl: " + item.getIconUrl2() + " mIsShowAppAd: " + showAppAd + " isApp: " + item.isAppAd() + " ");
        return StringUtils.isEmpty(item.getImageUrl2()) && StringUtils.isEmpty(item.getIconUrl2()) ? false : showAppAd || !item.isAppAd();
    }

    protected List<AdData> getItems() {
        return items;
    }

    protected String getImageUrl(AdData item) {
        return item.getImageUrl2();
    }

    public void load(AdLoadListener listener) {
        this.listener = listener;
        // exhausted records that the listener got nothing this time, so loadCallback can dispatch
        // once new items arrive.
        exhausted = !dispatchItem();
        removeExpired();

        // Requests more when below the refill target, when fewer than two items remain, when
        // nothing was dispatched, or when the subclass wants preloading. With the default hooks
        // (no refill, max 0) only the last three apply. Resetting retryCount allows each load up
        // to six chained refill requests.
        if ((isAutoRefill() && items.size() < getMaxCount())
                || items.size() < 2 || exhausted || shouldPreload()) {
            retryCount = 0;
            requestAd(loadCallback);
        }
    }


    protected boolean shouldPreload() {
        return false;
    }

    private boolean exhausted = false;

    private boolean dispatchItem() {
        AdData item = pickNextItem();
        if (item != null) {
            if (listener != null)
                listener.onItemReady(item);
            return true;
        }
        return false;
    }

    private int cursor = 0;

    private AdData pickNextItem() {
        if (items == null) {
            items = new ArrayList<>();
            return null;
        }
        // Walks from cursor, discarding null, expired or filtered items until one fits; removing
        // an index before the cursor moves the cursor back so it still points at the same next
        // item.
        while (items.size() > 0) {
            int index = (cursor + 0) % items.size();
            AdData item = items.get(index);
            if (item == null || item.isAvailable() || !filterItem(item)) {
                items.remove(index);
                if (index < cursor)
                    cursor--;
                continue;
            }
            // In refill mode the item stays and the cursor advances: with three items and cursor 2
            // it returns index 2 and wraps the cursor to 0. Otherwise the item is consumed.
            if (isAutoRefill())
                cursor = items.size() != 0 ? (cursor + 1) % items.size() : 0;
            else
                items.remove(index);
            return item;
        }
        return null;
    }

    private void removeExpired() {
        int i = 0;
        // i advances only past kept items, so the element shifted into a removed slot is checked
        // too; cursor is stepped back as in pickNextItem.
        while (i < items.size()) {
            AdData item = items.get(i);
            if (item != null && !item.isAvailable()) {
                ++i;
                continue;
            }
            items.remove(i);
            Logger.d("devlog", "广告过期::" + item.getTitle2());
            if (i < cursor)
                --cursor;
        }
    }

    /**
     * Refill target used only with isAutoRefill(); the default 0 means the size check never
     * triggers a request.
     */
    protected int getMaxCount() {
        return 0;
    }

    protected boolean isAutoRefill() {
        return false;
    }

    private void prefetchImage(final AdData item) {
        if (item == null)
            return;
        final String url = getImageUrl(item);
        if (!StringUtils.isEmpty(url))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageDisplayManager.getInstance().preloadImage(App.getContext(), url, null);
            }
        }).start();
    }

    /**
     * Reports the code to both the request's callback and the current listener.
     */
    protected void notifyFailure(ErrorCallback callback, int i) {
        if (callback != null)
            callback.onError(i);
        if (listener != null)
            listener.onLoadError(i);
    }

    //----------------------load start----------------------
    private int retryCount = 0;

    /**
     * Starts a fetch whose outcome reaches callback through appendItems, insertItems or
     * notifyFailure.
     */
    abstract void requestAd(ErrorCallback callback);

    /**
     * onError is empty, so failures reach the listener only through notifyFailure or insertItems.
     */
    private ErrorCallback loadCallback = new ErrorCallback() {
        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void success() {
            // If the last load found nothing, the newly added items let the waiting listener get
            // one now.
            if (exhausted)
                exhausted = !dispatchItem();
            // Keeps chaining requests while refilling below the max count, at most six per load
            // and only while the network is connected.
            if ((isAutoRefill() && items.size() < getMaxCount())
                    && retryCount < 6
                    && (NetworkStateUtil.isConnectedRaw())) {
                retryCount++;
                requestAd(loadCallback);
            }
        }
    };

    protected void appendItems(List<AdData> list, ErrorCallback callback) {
        insertItems(list, false, callback);
    }

    /**
     * Items failing filterItem are skipped, yet success is still reported for a non-empty list
     * even if none were kept. A null or empty list reports -4321 to both listener and callback.
     * With head true each item goes to the front, so the batch ends up in reverse order.
     */
    protected void insertItems(List<AdData> list, boolean head, ErrorCallback callback) {
        if (list != null && list.size() > 0) {
            for (AdData data : list) {
                if (!filterItem(data))
                    continue;
                if (head)
                    items.add(0, data);
                else
                    items.add(data);
            }
            if (callback != null){
                callback.success();
            }
        } else {
            if (listener != null)
                listener.onLoadError(-4321);
            if (callback != null)
                callback.onError(-4321);
        }
    }

    /**
     * Stops delivery to the listener; requests already in flight still add items to the queue.
     */
    public void detach() {
        listener = null;
    }
    //--------------------load end------------------------
}
