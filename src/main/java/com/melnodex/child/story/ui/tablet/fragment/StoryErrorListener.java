/*
 * Passes the network's story list answer on to the fragment; nothing happens when the request
 * starts.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.network.HttpCallbacks;

import org.json.JSONObject;

/**
 * The server's answer to the story list request.
 */
class StoryErrorListener implements HttpCallbacks.RemoteListener<JSONObject> {
    final DuoModuleFragment fragment;

    StoryErrorListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        // StorySuccessListener sends a cached answer to this same method, so cached and fresh
        // lists are parsed alike.
        fragment.parseListAndNav(data);
    }
}
