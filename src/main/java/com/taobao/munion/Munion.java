/*
 * Static entry point for the ad library: every method forwards to one shared instance, created
 * when the class loads. The init variants pass the application context instead of the caller's,
 * and initAsync without a callback passes null. onCreate and onDestroy forward activity lifecycle
 * calls.
 */
package com.taobao.munion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taobao.munion.base.Log;
import com.taobao.munion.base.ioc.x;
import com.taobao.munion.controller.a_2;

public class Munion
{
    /**
     * Unlike the other constants this is not final, so it can be reassigned at runtime.
     */
    public static String        HOST        = "http://w.m.taobao.com";
    public static final String  CHANNEL     = "";
    public static final String  OS          = "android";
    public static final String  VERISON     = "7.0.0.20140528";
    public static final String  LOG_KEY     = "Munion";

    static final a_2 instance    = new a_2();

    public Munion()
    {
    }

    public static x init(Context context)
    {
        return instance.a(context
                .getApplicationContext());
    }

    public static void initAsync(Context context)
    {
        instance.a(context
                .getApplicationContext(), (a_2.b) null);
    }

    public static void initAsync(Context context,
            a_2.b callback)
    {
        instance.a(context
                .getApplicationContext(),
                callback);
    }

    public static void destroy(Context context)
    {
        if (instance != null)
        {
            instance.b();
        }
    }

    static Object getBean(String bean)
    {
        // Before the instance reports a container, a lookup logs a warning and returns null
        // instead of throwing.
        if (instance.c() == null)
        {
            Log.wtf("service has no initized.");
            return null;
        }
        return instance.c()
                .d(bean);
    }

    public static void onCreate(Activity activity,
            Bundle bundle)
    {
        instance.a(activity,
                bundle);
    }

    public static void onDestroy(Activity activity)
    {
        instance.a(activity);
    }
}
