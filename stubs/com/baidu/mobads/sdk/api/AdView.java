// Stand-in for the Baidu ad SDK: there is no ad server here, so every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot: once shown in a window it asks for an ad, and is told there is none. */
public class AdView extends FrameLayout {
    private AdViewListener listener;
    private boolean requested;

    public AdView(Context context, String posId) {
        super(context);
    }

    public void setAppSid(String appSid) {
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (requested) return;
        requested = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed("no ad");
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
