package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.api.RequestCallbacks;

import org.json.JSONObject;

/** The answer to a data plan order code request: a refusal shows its message and unlocks the form. */
class CodeSuccessCallback extends RequestCallbacks.EmptyCallback<JSONObject> {
    final FlowPkgOrderFrg fragment;

    CodeSuccessCallback(FlowPkgOrderFrg fragment) {
        this.fragment = fragment;
    }

    /**
     * Every answer goes to showError. Whether it is a refusal is decided there, not here.
     */
    @Override
    public void onResult(JSONObject response) {
        fragment.showError(response);
    }
}
