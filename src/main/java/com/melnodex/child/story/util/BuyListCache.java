/*
 * Records cached HTTP response files for bought-album lists, one record per pay-info value, on top
 * of CacheListUtil. addBuyItem stores a file name under "BuyList_" plus the pay info.
 * clearBuyLists deletes the files recorded for pay info "1", "15" and "27" and drops those
 * records.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import java.util.List;

public class BuyListCache extends CacheListUtil {
    public static void clearBuyLists() {
        CacheListUtil.clearCachedFiles(buyListKey("1"));
        CacheListUtil.clearCachedFiles(buyListKey("15"));
        CacheListUtil.clearCachedFiles(buyListKey("27"));
    }

    /**
     * More is bought now, so the cached lists of bought albums are out of date.
     */
    public void updatePurchased(List<Integer> ids) {
        // The ids are not used; any purchase clears all three lists.
        clearBuyLists();
    }

    private static String buyListKey(String payInfo) {
        String key = "BuyList_";
        return key + payInfo;
    }

    public static void addBuyItem(String payInfo, String key) {
        if (!TextUtils.isEmpty(payInfo) && !TextUtils.isEmpty(key)) {
            CacheListUtil.appendToList(buyListKey(payInfo), key);
        }
    }
}
