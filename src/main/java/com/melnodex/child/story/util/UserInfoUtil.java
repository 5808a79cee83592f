package com.melnodex.child.story.util;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;

import lib.common.core.callback.Callback;

/**
 * Refreshes the signed-in user's info (vip, coins) from the server for the user panel, after a
 * login, a payment or a bought album. One account event reaches every panel at once, and the
 * refresh's answer posts the event again right away: calls within a second of a refresh being
 * sent or answered start none.
 */
public class UserInfoUtil {
    private static final long REFRESH_INTERVAL_MS = 1000;
    private static long lastRefreshTime; // 上次刷新发出或返回的时间

    public static void refresh() {
        long diff = System.currentTimeMillis() - lastRefreshTime;
        // A negative diff, when the clock has gone back, does not block the call. For example, a
        // refresh at 10,000 ms blocks calls until 11,000 ms.
        if (UserManager.getInstance().getCurrentUser() == null || (diff >= 0 && diff < REFRESH_INTERVAL_MS)) {
            return;
        }
        // The time is stamped before the request, so calls made while it is in flight are skipped.
        lastRefreshTime = System.currentTimeMillis();
        UserManager.getInstance().refreshUser(new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object json) {
                // The time is stamped again on the answer, because the answer posts the account
                // event again.
                lastRefreshTime = System.currentTimeMillis();
                return null;
            }
        });
    }
}
