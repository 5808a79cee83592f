/*
 * Hands the remote JSON answer to addItemsFromObject, the same method the cached answer uses, so
 * both fill the module list alike. The start event is ignored.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONObject;

/**
 * The server's answer to the search module list request.
 */
class ListErrorListener implements HttpCallbacks.RemoteListener<JSONObject> {
    final DuoModuleFragment fragment;

    ListErrorListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        fragment.addItemsFromObject(data);
    }
}
