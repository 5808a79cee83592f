// Stand-in for the Google consent SDK (UMP): no consent server here; no form is required, so ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private static ConsentInformation information;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) information = new ConsentInformation();
        return information;
    }

    /** No form is required, so it is "dismissed" at once without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, final OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
