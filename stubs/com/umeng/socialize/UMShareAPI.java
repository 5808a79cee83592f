// Stand-in for the Umeng share/sign-in SDK: no QQ / WeChat client is installed here, so asking a
// platform for the user's profile fails; removing a platform's stored authorisation succeeds.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

/**
 * Both methods ignore their activity argument, which the Umeng SDK uses to reach the platform's
 * client.
 */
public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_INFO = 2;

    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, ACTION_INFO, new IllegalStateException(platform + " client not installed"));
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }
}
