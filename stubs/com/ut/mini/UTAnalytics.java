// Stand-in for the UT analytics SDK's entry (com.ut.mini.UTAnalytics): one default tracker.
package com.ut.mini;

public class UTAnalytics {

    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return instance;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
