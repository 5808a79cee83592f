// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.core.push.NullPushImpl;
import com.umeng.comm.core.push.Pushable;

/** Hands out the push service in use: none here. */
public class PushSDKManager {
    private static final PushSDKManager INSTANCE = new PushSDKManager();
    private final Pushable push = new NullPushImpl();

    public static PushSDKManager getInstance() {
        return INSTANCE;
    }

    public Pushable getCurrentSDK() {
        return push;
    }
}
