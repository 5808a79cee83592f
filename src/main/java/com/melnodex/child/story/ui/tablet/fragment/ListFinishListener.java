package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpCallbacks;

/**
 * A failed search module list request: the page says so and stops waiting for more.
 */
class ListFinishListener implements HttpCallbacks.ErrorListener {
    /**
     * Only the content list's loading state and a toast change.
     */
    final DuoModuleFragment fragment;

    ListFinishListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(HttpResult result) {
        // With no contentAdapter yet, only the toast is shown.
        if (fragment.contentAdapter != null) {
            fragment.contentAdapter.loadComplete();
        }
        fragment.showToast("网络不给力，请稍后再试");
    }
}
