package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONObject;

/**
 * The cached answer of the search result request: shown at once.
 */
class SearchSuccessListener implements HttpCallbacks.CacheListener<JSONObject> {
    /**
     * Cached results go through the same parseListAndNav as server ones.
     */
    final DuoModuleFragment fragment;

    SearchSuccessListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCacheHit(JSONObject data) {
        fragment.parseListAndNav(data);
    }

    /**
     * A cache miss leaves the list untouched.
     */
    @Override
    public void onCacheMiss() {
    }
}
