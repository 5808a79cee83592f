/*
 * Passes a fresh module list from the network on to the fragment; nothing happens when the request
 * starts.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONArray;

/**
 * The server's answer to the module list request.
 */
class ModuleErrorListener implements HttpCallbacks.RemoteListener<JSONArray> {
    final DuoModuleFragment fragment;

    ModuleErrorListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONArray data) {
        // ModuleSuccessListener hands a cached answer to this same method, so cached and fresh
        // lists take one path.
        fragment.addItemsFromArray(data);
    }
}
