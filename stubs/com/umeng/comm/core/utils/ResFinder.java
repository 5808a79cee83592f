// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.utils;

import android.app.Application;
import android.content.Context;

/** Finds the app's resources by name. */
public final class ResFinder {
    private static Context context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private static int find(String name, String type) {
        Context c = context();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getStyle(String name) {
        return find(name, "style");
    }

    /** 0 when there is no such colour. */
    public static int getColor(String name) {
        int id = find(name, "color");
        return id == 0 ? 0 : context().getResources().getColor(id);
    }
}
