/*
 * Opens the play screen from an external deep link. Before PlayActivity's own onCreate runs, it
 * sets gameId and fromOuter from the incoming URI and records the chosen id as a labelled
 * analytics event.
 */
package com.melnodex.child.story.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.PlayActivity;

import lib.common.base.log.Logger;

public class OuterPlayActivity extends PlayActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This fallback id stays in place when the intent has no data URI, or when its id query
        // parameter is missing or not an integer; parseInt throws and the exception is ignored.
        gameId = 10000224;
        fromOuter = true;
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            Logger.d("TAG", "host: " + uri.getHost() + " path:" + uri.getPath() + " scheme:" + uri.getScheme()
                    + " id:" + uri.getQueryParameter("id"));
            String id = uri.getQueryParameter("id");
            try {
                gameId = Integer.parseInt(id);
            } catch (Exception e) {
            }
        }

        ShareHelper.onEventWithLabel("hw_deeplink", gameId + "");

        // Called last so the inherited fields are already set when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
