// Stand-in for the Munion ad SDK's controller (com.taobao.munion.controller.a_2): makes the
// service container on init (a), drops it on destroy (b), hands it out (c), and follows the
// activities (a(Activity...)). No ad server is reached.
package com.taobao.munion.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taobao.munion.base.ioc.x;

public class a_2 {

    /** The callback of an async init. */
    public interface b {
    }

    private x service;

    private int activities;

    public synchronized x a(Context context) {
        if (service == null) {
            service = new x();
        }
        return service;
    }

    public void a(Context context, b callback) {
        a(context);
    }

    public synchronized void b() {
        service = null;
    }

    public synchronized x c() {
        return service;
    }

    public synchronized void a(Activity activity, Bundle bundle) {
        activities++;
    }

    public synchronized void a(Activity activity) {
        activities--;
    }
}
