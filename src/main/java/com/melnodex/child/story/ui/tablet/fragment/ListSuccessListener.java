package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONObject;

/**
 * The cached answer of the search module list request: shown at once.
 */
class ListSuccessListener implements HttpCallbacks.CacheListener<JSONObject> {
    /**
     * Cached results go through the same addItemsFromObject as server ones.
     */
    final DuoModuleFragment fragment;

    ListSuccessListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCacheHit(JSONObject data) {
        fragment.addItemsFromObject(data);
    }

    /**
     * A cache miss leaves the list untouched.
     */
    @Override
    public void onCacheMiss() {
    }
}
