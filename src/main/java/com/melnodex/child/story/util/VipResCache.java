/*
 * Keeps a comma-separated list of resource ids in a preference and stores each id's url through
 * the inherited saveSpOnly. flushVipResources later deletes every listed resource through
 * deleteResource, which calls the inherited delete, and then empties the list.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.child.story.data.manager.StoragePaths;

import lib.common.base.io.StorageUtils;
import lib.common.base.util.Prefs;

import java.util.List;

/**
 * VIP资源的缓存记录，可统一清除已缓存的内容
 */

public class VipResCache extends BaseResCache {

    private static final String VIP_RES_KEY = "key_vip_2_res";


    public static void saveVipRes(final int id, final String url) {
        // Ids of 0 or less and empty urls are ignored, so neither gets listed.
        if (id <= 0 || TextUtils.isEmpty(url)) {
            return;
        }

        appendVipId(id);
        saveSpOnly(String.valueOf(id), url);
    }


    private static void appendVipId(final int id) {
        // Each id is stored with a trailing comma: saving 5 and then 12 gives "5,12,".
        final String idTag = id + ",";
        final String ids = Prefs.getString(VIP_RES_KEY);
        if (TextUtils.isEmpty(ids)) {
            Prefs.putString(VIP_RES_KEY, idTag);
            return;
        }

        // 按完整的 id 比较，避免 "1," 被误认为已包含在 "11," 中
        if (("," + ids).contains("," + idTag)) {
            return;
        }

        Prefs.putString(VIP_RES_KEY, ids + idTag);
    }

    /**
     * 删除http 缓存
     */
    public static void clearHttpCache() {
        StorageUtils.deleteFiles(StoragePaths.getDir(11) + "HTTP_CACHE");
    }


    public static void deleteResource(final String id) {
        delete(id);
    }

    /**
     * The ids are bought now: their cached copies are dropped, so they load anew as bought.
     */
    public void updatePurchased(List<Integer> ids) {
        // ids must not be null, and a null element would throw when unboxed to int.
        for (int id : ids) {
            deleteResource(String.valueOf(id));
        }
    }

    /**
     * 清空VIP标记的本地资源
     */
    public static void flushVipResources() {
        final String fileIds = Prefs.getString(VIP_RES_KEY);
        if (TextUtils.isEmpty(fileIds)) {
            return;
        }

        // Splitting "5,12," drops the trailing empty string and gives [5, 12]; an empty piece from
        // ",," is skipped below.
        final String[] ids = fileIds.split(",");
        if (ids == null || ids.length == 0) {
            return;
        }

        for (int i = 0; i < ids.length; i++) {
            if (TextUtils.isEmpty(ids[i])) {
                continue;
            }

            deleteResource(ids[i]);
        }

        // The list key is removed only after every delete call has returned.
        Prefs.remove(VIP_RES_KEY);
    }
}
