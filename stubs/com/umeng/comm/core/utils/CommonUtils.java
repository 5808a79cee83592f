// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.comm.core.beans.CommUser;

public final class CommonUtils {
    private static final String PREFS = "umeng_comm_user";

    /** The user saved by saveLoginUser, or null. */
    public static CommUser getLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) return null;
        CommUser user = new CommUser(id);
        user.name = sp.getString("name", null);
        user.iconUrl = sp.getString("icon", null);
        return user;
    }

    public static void saveLoginUser(Context context, CommUser user) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("id", user == null ? null : user.id)
                .putString("name", user == null ? null : user.name)
                .putString("icon", user == null ? null : user.iconUrl).apply();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
