// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.sdkmanager;

import android.app.Activity;
import android.content.Intent;

import com.umeng.comm.core.beans.ShareContent;

/** Hands out the share service in use: Android's own share sheet. */
public class ShareSDKManager {
    public interface Sharer {
        void share(Activity activity, ShareContent content);
    }

    private static final ShareSDKManager INSTANCE = new ShareSDKManager();

    private final Sharer sharer = new Sharer() {
        @Override
        public void share(Activity activity, ShareContent content) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, content.mTitle);
            String text = content.mText == null ? "" : content.mText;
            if (content.mTargetUrl != null) text = text + " " + content.mTargetUrl;
            send.putExtra(Intent.EXTRA_TEXT, text.trim());
            activity.startActivity(Intent.createChooser(send, content.mTitle));
        }
    };

    public static ShareSDKManager getInstance() {
        return INSTANCE;
    }

    public Sharer getCurrentSDK() {
        return sharer;
    }
}
