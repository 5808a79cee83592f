package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONArray;

/**
 * The cached answer of the module list request: shown at once.
 */
class ModuleSuccessListener implements HttpCallbacks.CacheListener<JSONArray> {
    /**
     * Cached results go through the same addItemsFromArray as server ones.
     */
    final DuoModuleFragment fragment;

    ModuleSuccessListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCacheHit(JSONArray data) {
        fragment.addItemsFromArray(data);
    }

    /**
     * A cache miss leaves the list untouched.
     */
    @Override
    public void onCacheMiss() {
    }
}
