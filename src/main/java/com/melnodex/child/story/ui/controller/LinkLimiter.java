package com.melnodex.child.story.ui.controller;

import android.util.SparseIntArray;

/**
 * Counts, per linked item, how often its recommendation has popped up while the app runs; once the
 * count reaches the link's limit the link is no longer offered.
 */
public class LinkLimiter {
    /**
     * Static, so counts last while the process runs. A rid never shown counts 0.
     */
    private static final SparseIntArray shownCounts = new SparseIntArray();

    /**
     * A count of 2 with limit 3 still shows; a limit of 0 or less never does.
     */
    public static boolean canShow(int rid, int limit) {
        return shownCounts.get(rid) < limit;
    }

    public static void onShown(int rid) {
        shownCounts.put(rid, shownCounts.get(rid) + 1);
    }
}
