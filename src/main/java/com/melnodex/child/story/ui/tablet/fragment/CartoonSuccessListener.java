package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONObject;

/**
 * The cached answer of the cartoon list request: shown at once.
 */
class CartoonSuccessListener implements HttpCallbacks.CacheListener<JSONObject> {
    final DuoModuleFragment fragment;

    CartoonSuccessListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCacheHit(JSONObject data) {
        // The cached answer goes through the same parsing as the network answer.
        fragment.parseListAndNav(data);
    }

    @Override
    public void onCacheMiss() {
    }
}
