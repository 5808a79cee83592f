package com.melnodex.child.story.ui.frg;

import android.util.SparseArray;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;

/**
 * Keeps the ad list a page got from the server, under the id of the page's bean (0 without one).
 */
public class AdCache {
    private static final SparseArray<FilterableList<CommonBean>> ADS = new SparseArray<>();

    /**
     * A null bean is stored under 0, the same slot as a bean with resourceId 0. A later call for
     * the same id replaces the list.
     */
    public static void cache(CommonBean bean, FilterableList<CommonBean> ads) {
        ADS.put(bean == null ? 0 : bean.resourceId, ads);
    }
}
