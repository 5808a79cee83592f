package com.melnodex.child.story.thirdparty.analytics;

import android.app.Activity;
import android.content.Context;

import com.melnodex.child.story.share.ShareHelper;

/**
 * The app's event tracker: events go to ShareHelper's event log once init has run; before that
 * they are dropped.
 */
public class AnalyticsTracker {
    private static Context appContext;

    public static void init(Context context) {
        // Holds the application context rather than the caller's, so an Activity passed in is not
        // retained.
        appContext = context.getApplicationContext();
    }

    public static void onResume(Activity activity) {
        // The label is the activity's simple class name.
        onEvent("page_resume", activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, String label) {
        if (appContext != null) {
            ShareHelper.onEventWithLabel(eventId, label);
        }
    }
}
